/*
 * Shows a read-only input in a RowScope whose value, label and placeholder come from a three-slot
 * string table decoded once at file level. The run block slices the packed string into chunks,
 * toChars prepares each chunk, and decode XORs it with key 84. The input's change callback is
 * ReadOnlyInputChange, which discards every edit.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(3)
    var count = 0
    val packed = ""
    val length = ""
        .length
    var chunk = '\u000e'.code
    var pos = -1
    // The packed table holds chunks, each chunk length stored before the next chunk.
    if (packed.isEmpty()) return@run Array<String>(3) { "" }
    while (true) {
        pos++
        result[count++] = decode(84, toChars(packed.substring(pos, pos + chunk)))
        pos += chunk
        if (pos >= length) {
            break
        }
        chunk = packed[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

internal val ReadOnlyInput: @Composable RowScope.() -> Unit = {
    Input(
        strings[0],
        onValueChange = ReadOnlyInputChange,
        readOnly = true,
        label = strings[1],
        placeholder = strings[1]
    )
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only a chunk shorter than two chars gets its first char XORed with an extra constant.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x31).toChar()
    }
    return chars
}

// XORs each char with the key and a repeating seven-value mask.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 26
            1 -> 27
            2 -> 58
            3 -> 87
            4 -> 39
            5 -> 43
            else -> 49
        }
        // Each char is changed in place. The mask entry depends on index % 7, so index 7 reuses
        // the first entry.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
