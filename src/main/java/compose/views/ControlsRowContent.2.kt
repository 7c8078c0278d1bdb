package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.unit

// Encrypted string table, decoded once when the file class is loaded.
private val str: Array<String> = decodeStrings()

private fun decodeStrings(): Array<String> {
    val strings = arrayOfNulls<String>(16)
    val count = decodeBlock("", 6, 75, strings, 0)
    decodeBlock("", 33, 33, strings, count)
    @Suppress("UNCHECKED_CAST")
    return strings as Array<String>
}

// Each entry after the first is preceded by a char holding its length.
private fun decodeBlock(block: String, firstLength: Int, seed: Int, strings: Array<String?>, start: Int): Int {
    var count = start
    var length = firstLength
    var index = 0
    if (block.isEmpty()) { strings.fill("", start); return strings.size }
    while (true) {
        strings[count++] = decodeEntry(seed, block.substring(index, index + length))
        index += length
        if (index >= block.length) return count
        length = block[index].code
        index++
    }
}

private fun decodeEntry(seed: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x76).toChar()
    }
    for (i in chars.indices) {
        val key = when (i % 7) {
            0 -> 106
            1 -> 32
            2 -> 120
            3 -> 9
            4 -> 87
            5 -> 88
            else -> 118
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}

/**
 * Row with a select box and a dropdown for the kitchen sink controls.
 */
internal val ControlsRowContent: @Composable RowScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.unit),
        verticalAlignment = Alignment.Top,
    ) {
        val options =
            listOf(
                DropdownItem(str[7], str[3]),
                DropdownItem(str[5], ""),
                DropdownItem(str[11], ""),
                DropdownItem(str[0], ""),
            )
        var selectedOption by remember { mutableStateOf(options[0].value) }
        Select(
            items = options,
            selectedValue = selectedOption,
            onSelectedChange = { selectedOption = it },
        )

        val dropdownItems =
            listOf(
                DropdownItem(str[9], ""),
                DropdownItem(str[13], ""),
                DropdownItem(str[2], ""),
            )
        Dropdown(items = dropdownItems, onItemClick = {}) {
        }
    }
}
