/*
 * Renders a primary button in a RowScope, labelled with the first entry of a two-slot table and
 * sending clicks to PrimaryButtonAction. The table is built once, at file level. The run block
 * slices the packed text into chunks, toChars prepares each chunk, and decode XORs it with key 62.
 * Each decoded chunk fills the next slot of the result.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    val length = "".length
    var chunk = '\u0012'.code
    var pos = -1
    // The packed table holds chunks, each chunk length stored before the next chunk.
    if (packed.isEmpty()) return@run Array<String>(2) { "" }
    while (true) {
        pos++
        result[count++] = decode(62, toChars(packed.substring(pos, pos + chunk)))
        pos += chunk
        // The loop stops once pos reaches the end of the packed text, so the number of decoded
        // chunks depends on how many lengths it holds.
        if (pos >= length) {
            break
        }
        chunk = packed[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

internal val PrimaryActionButton: @Composable RowScope.() -> Unit = {
    Button(
        strings[0],
        PrimaryButtonAction,
        primary = true,
    )
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only a chunk shorter than two chars gets its first char XORed with an extra constant; longer
    // chunks pass through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x70).toChar()
    }
    return chars
}

// XORs each char with the key and a repeating seven-value mask.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 121
            1 -> 53
            2 -> 88
            3 -> 52
            4 -> 103
            5 -> 65
            else -> 112
        }
        // Each char is changed in place. The mask entry depends on index % 7, so index 7 reuses
        // the first entry.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
