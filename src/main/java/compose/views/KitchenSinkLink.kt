/*
 * Supplies a row-scoped composable showing an enabled Link whose text and url are the first two
 * entries of a three-entry string table. The table is built once at file load. Each chunk's length
 * comes from the char just before it, and the first chunk is 13 long. Each char is XORed with key
 * 40 combined with a position-based mask that repeats every seven chars.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

internal val kitchenSinkLink: @Composable RowScope.() -> Unit = {
    Link(
        text = strings[0],
        url = strings[1],
        enabled = true,
    )
}

// Strings are stored encoded and decoded once when the file loads.
private val strings: Array<String> = run {
    val backingArray = arrayOfNulls<String>(3)
    var lastIndex = 0
    val encoded = ""
    val length = encoded.length
    var copyLength = 13
    var currIndex = -1
    if (encoded.isEmpty()) return@run Array<String>(3) { "" }
    while (true) {
        currIndex++
        val chunk = encoded.substring(currIndex, currIndex + copyLength)
        backingArray[lastIndex++] = decode(40, charsOf(chunk))
        currIndex += copyLength
        if (currIndex >= length) break
        copyLength = encoded[currIndex].code
    }
    @Suppress("UNCHECKED_CAST")
    backingArray as Array<String>
}

private fun charsOf(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    // A single-char chunk gets one extra XOR before it reaches decode.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6c).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 44
            1 -> 72
            2 -> 44
            3 -> 92
            4 -> 112
            5 -> 70
            else -> 108
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
