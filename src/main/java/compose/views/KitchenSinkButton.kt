/*
 * Supplies a row-scoped composable showing one Button whose label is the first entry of a
 * two-entry string table, with an empty click handler. The table is built once at file load by
 * cutting the encoded text into chunks, the first one 14 chars long, and running each chunk
 * through charsOf and then decode.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal val kitchenSinkButton: @Composable RowScope.() -> Unit = {
    Button(
        textContent = strings[0],
        onClick = {},
    )
}

// Strings are stored encoded and decoded once when the file loads.
private val strings: Array<String> = run {
    val backingArray = arrayOfNulls<String>(2)
    var lastIndex = 0
    val encoded = ""
    val length = encoded.length
    var copyLength = 14
    var currIndex = -1
    if (encoded.isEmpty()) return@run Array<String>(2) { "" }
    while (true) {
        currIndex++
        val chunk = encoded.substring(currIndex, currIndex + copyLength)
        backingArray[lastIndex++] = decode(11, charsOf(chunk))
        currIndex += copyLength
        if (currIndex >= length) break
        // The char after a chunk holds the next chunk's length as its code, and the increment at
        // the top of the loop then skips over it.
        copyLength = encoded[currIndex].code
    }
    @Suppress("UNCHECKED_CAST")
    backingArray as Array<String>
}

private fun charsOf(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xa).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 65
            1 -> 51
            2 -> 7
            3 -> 67
            4 -> 80
            5 -> 93
            else -> 10
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
