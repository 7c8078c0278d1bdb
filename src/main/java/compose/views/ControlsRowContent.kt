/*
 * Builds two Compose rows for a controls demo. The first row holds a text input whose current
 * value is echoed below it. The second holds a select box and a dropdown. Their texts come from
 * two separate tables, one inside the object and one at file level, and each table is filled once
 * by XOR-decoding length-prefixed segments. Typing goes through ControlsColumnTextChanged into a
 * remembered state, and that state change recomposes the echo line.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Input
import jewel.Select
import jewel.unit

internal object ControlsRowContent {
    @Composable
    operator fun invoke(scope: RowScope) {
        // This state survives recomposition and is shared by the Input value, its change callback
        // and the echo text.
        val state = remember { mutableStateOf("") }
        Column {
            // remember(state) keeps one callback object per state, so Input does not get a new
            // callback on every recomposition.
            Input(
                state.value,
                onValueChange = remember(state) { ControlsColumnTextChanged(state) },
                label = strings[0],
                placeholder = strings[3],
            )
            Spacer(Modifier.height(0.75.unit))
            // Falls back to a fixed text while nothing has been typed yet.
            SecondaryText(strings[8] + state.value.ifEmpty { strings[4] })
        }
    }

    // Texts are stored encoded as two length-prefixed segments and decoded on first use.
    private val strings: List<String> = decodeStrings()

    /**
     * Entries from the first segment land first, then those from the second, so every index into
     * strings depends on this order.
     */
    private fun decodeStrings(): List<String> {
        val decoded = ArrayList<String>(12)
        decodeSegment("", 14, 17, decoded)
        decodeSegment("", 33, 56, decoded)
        return decoded
    }

    /**
     * Walks data as chunks. The first chunk has firstLength chars, and each later chunk is
     * preceded by one char whose code is its length. With firstLength 14, index goes from -1 to 0,
     * chars 0 to 13 are read, and index moves to 14. The next length comes from data[14], and the
     * following increment starts that chunk at 15. Empty data instead pads out to 12 entries.
     */
    private fun decodeSegment(data: String, firstLength: Int, key: Int, out: MutableList<String>) {
        var chunkLength = firstLength
        var index = -1
        if (data.isEmpty()) { while (out.size < 12) out.add(""); return }
        while (true) {
            index++
            out.add(decode(key, prepare(data.substring(index, index + chunkLength))))
            index += chunkLength
            // Stops once index reaches or passes the end, so the last chunk has no length char
            // after it.
            if (index >= data.length) {
                return
            }
            chunkLength = data[index].code
        }
    }

    /**
     * Single-char chunks get an extra XOR with 0x5d before the position-based pass in decode.
     */
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x5d).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask cycles every seven chars, restarting at positions 0, 7, 14 and so on. Each
            // char is XORed with key combined with that mask.
            val mask = when (i % 7) {
                0 -> 79
                1 -> 19
                2 -> 27
                3 -> 58
                4 -> 71
                5 -> 10
                else -> 93
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // Interning returns the pooled instance shared by equal texts.
        return String(chars).intern()
    }
}


// Encrypted string table, decoded once when the file class is loaded.
private val str: Array<String> = decodeStrings()

/**
 * Both blocks write into one 16-slot array, and the second block starts at the count returned by
 * the first.
 */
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
    // An empty block fills every slot from start onward with an empty text and reports the full
    // array size.
    if (block.isEmpty()) { strings.fill("", start); return strings.size }
    // Unlike decodeSegment, index starts at 0 and skips the length char after reading it. With
    // firstLength 6, the first entry is block[0..5], the next length comes from block[6], and the
    // next entry starts at 7.
    while (true) {
        strings[count++] = decodeEntry(seed, block.substring(index, index + length))
        index += length
        if (index >= block.length) return count
        length = block[index].code
        index++
    }
}

/**
 * Uses the same scheme as decode in ControlsRowContent, but with its own single-char XOR value and
 * its own seven-step key cycle.
 */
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
internal val ControlsSelectRowContent: @Composable RowScope.() -> Unit = {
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
        // options[0].value seeds the initial selection, and each later pick replaces it through
        // onSelectedChange.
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
        // Item clicks are ignored, and the trailing content block is empty.
        Dropdown(items = dropdownItems, onItemClick = {}) {
        }
    }
}
