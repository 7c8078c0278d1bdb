/*
 * Shows a dropdown whose anchor displays the content of the item matching the given value,
 * followed by an expand icon turned 90 degrees. Picking an item stores it in local state and
 * reports its value to the caller. findItem looks up the item for a value and throws when none
 * matches. Two private string arrays are built by decodeStrings when the file's class loads, using
 * maskSingleChar and decodeString on each segment.
 */
package jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import java.util.NoSuchElementException
import jewel.icons.Icon
import jewel.icons.icon.expand

@Composable
fun <T> Select(
    items: List<DropdownItem<T>>,
    selectedValue: T,
    onSelectedChange: (T) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on items and selectedValue, so the shown item is looked up again whenever either
    // changes; selectedValue must equal some item's value, or findItem throws during composition.
    val state = remember(items, selectedValue) { mutableStateOf(findItem(items, selectedValue)) }
    Dropdown(
        items = items,
        onItemClick = { selection ->
            state.value = findItem(items, selection)
            onSelectedChange(selection)
        },
        modifier = modifier,
        anchorIndication = ripple(bounded = true),
        anchor = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                state.value.content(this)
                // Fully qualified so it does not clash with the imported jewel.icons.Icon.
                androidx.compose.material.Icon(
                    Icon.expand,
                    contentDescription = contentStrings[4],
                    modifier = Modifier
                        .padding(start = 0.5.unit)
                        .rotate(90f)
                        .size(1.5.unit),
                )
            }
        },
    )
}

// Encoded string tables, decoded once when this file's class is loaded.
private val strings = decodeStrings(
    5,
    "", 5, 65,
    "", 18, 18,
    0x27,
    intArrayOf(110, 56, 106, 94, 93, 22, 39),
)

private val contentStrings = decodeStrings(
    6,
    "", 64, 12,
    "", 6, 3,
    0x5f,
    intArrayOf(87, 1, 10, 87, 110, 127, 95),
)

/**
 * Linear scan by ==, so with duplicate values the earliest item wins.
 */
private fun <T> findItem(items: List<DropdownItem<T>>, selectedValue: T): DropdownItem<T> {
    items.forEach { item ->
        if (item.value == selectedValue) {
            return item
        }
    }
    // Reached for any value with no match, including an empty list.
    throw NoSuchElementException(strings[2])
}

// Each blob holds length-prefixed segments; the first segment's length is given separately.
private fun decodeStrings(
    size: Int,
    firstBlob: String,
    firstLength: Int,
    firstKey: Int,
    secondBlob: String,
    secondLength: Int,
    secondKey: Int,
    singleCharMask: Int,
    keyTable: IntArray,
): Array<String> {
    val result = Array(size) { "" }
    // count runs on across both blobs, so the second blob's segments fill the slots after the
    // first's.
    var count = 0
    for ((blob, initialLength, key) in listOf(
        Triple(firstBlob, firstLength, firstKey),
        Triple(secondBlob, secondLength, secondKey),
    )) {
        // Starts at -1 because each pass first steps over one length character; for the first
        // segment this gives 0. With length 3, the segment is chars 0 to 2, the next length is
        // read at index 3, and the next segment starts at 4.
        var index = -1
        var length = initialLength
        while (blob.isNotEmpty()) {
            index++
            result[count++] = decodeString(
                key,
                maskSingleChar(blob.substring(index, index + length), singleCharMask),
                keyTable,
            )
            index += length
            if (index >= blob.length) break
            length = blob[index].code
        }
    }
    return result
}

/**
 * Only single-character segments get the extra XOR with mask; longer ones pass through unchanged.
 */
private fun maskSingleChar(s: String, mask: Int): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray, keyTable: IntArray): String {
    for (i in chars.indices) {
        // The table is used cyclically, so character 7 reuses keyTable[0].
        chars[i] = (chars[i].code xor (key xor keyTable[i % 7])).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}
