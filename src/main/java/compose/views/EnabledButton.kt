/*
 * Shows an enabled button labelled with the second of two strings, decoded when the object is
 * first initialised. The strings block walks a packed string in chunks, with key holding the
 * current chunk length, and decodes each through toXorChars and then decodeString with key 34.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object EnabledButton {
    private val strings: Array<String> = run {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val joined = ""
        val length = joined.length
        // Each chunk's length is stored in the character that precedes it.
        var key = 11
        var index = -1
        // No packed data means two empty strings, so strings[1] is still valid.
        if (joined.isEmpty()) return@run Array<String>(2) { "" }
        while (true) {
            index++
            decoded[count++] = decodeString(
                key = 34,
                encodedStr = joined.toXorChars(startIndex = index, endIndex = index + key)
            )
            index += key
            if (index >= length) break
            // Example: the first chunk is chars 0 to 10 and index stops at 11, whose char sets the
            // next chunk length. The next index++ skips that char.
            key = joined[index].code
        }
        @Suppress("UNCHECKED_CAST")
        decoded as Array<String>
    }

    val content: @Composable RowScope.() -> Unit = {
        Button(strings[1], {}, enabled = true)
    }

    private fun String.toXorChars(startIndex: Int, endIndex: Int): CharArray =
        substring(startIndex, endIndex).toCharArray().also {
            // A single-char chunk is XORed with 0xa before decoding.
            if (it.size < 2) it[0] = (it[0].code xor 0xa).toChar()
        }

    private fun decodeString(key: Int, encodedStr: CharArray): String =
        encodedStr.also { chars ->
            for (i in chars.indices) {
                // Each char uses 34 xor an entry picked by i mod 7, so i = 9 uses 0x50.
                chars[i] = (chars[i].code xor (key xor when (i % 7) {
                    0 -> 0x15
                    1 -> 0x19
                    2 -> 0x50
                    3 -> 0x5b
                    4 -> 0x5b
                    5 -> 0x76
                    else -> 0xa
                })).toChar()
            }
        }.concatToString().intern()
}
