/*
 * Provides a disabled input whose value is the first of three decoded strings, with the second
 * used as both label and placeholder. Edits go to an empty handler. The strings table is built at
 * file level by slicing a packed string and decoding each chunk with toChars and then decode,
 * using key 42.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(3)
    var count = 0
    val packed = ""
    val length = "".length
    var chunk = '\u000e'.code
    var pos = -1
    // The packed table holds chunks, each chunk length stored before the next chunk.
    if (packed.isEmpty()) return@run Array<String>(3) { "" }
    while (true) {
        pos++
        result[count++] = decode(42, toChars(packed.substring(pos, pos + chunk)))
        pos += chunk
        if (pos >= length) {
            break
        }
        chunk = packed[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

internal val DisabledInput: @Composable RowScope.() -> Unit = {
    Input(
        strings[0],
        onValueChange = {},
        enabled = false,
        label = strings[1],
        placeholder = strings[1]
    )
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // Single-char chunks are XORed with 0x34 before decode runs.
        chars[0] = (chars[0].code xor 0x34).toChar()
    }
    return chars
}

// XORs each char with the key and a repeating seven-value mask.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // For example, index 10 gives 10 mod 7 = 3 and so mask 31.
        val mask = when (index % 7) {
            0 -> 81
            1 -> 63
            2 -> 36
            3 -> 31
            4 -> 20
            5 -> 68
            else -> 52
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
