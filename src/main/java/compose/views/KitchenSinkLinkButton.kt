/*
 * Shows an enabled link button labelled with the first of two strings, decoded when the object is
 * first initialised; its click lambda is empty. The strings block reads a packed string chunk by
 * chunk, with key holding each chunk length, and decodes every chunk through toXorChars and
 * decodeString with key 121.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton

internal object KitchenSinkLinkButton {
    private val strings: Array<String> = run {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val joined = ""
        val length = joined.length
        // Each chunk's length is stored in the character that precedes it.
        var key = 11
        var index = -1
        // An empty packed string gives two empty strings and skips the loop.
        if (joined.isEmpty()) return@run Array<String>(2) { "" }
        while (true) {
            index++
            decoded[count++] = decodeString(
                key = 121,
                encodedStr = joined.toXorChars(startIndex = index, endIndex = index + key)
            )
            index += key
            if (index >= length) break
            // Example: the first chunk is chars 0 to 10. Index then stops at 11, whose char sets
            // the next length, and index++ skips it.
            key = joined[index].code
        }
        @Suppress("UNCHECKED_CAST")
        decoded as Array<String>
    }

    val content: @Composable RowScope.() -> Unit = {
        LinkButton(strings[0], {})
    }

    private fun String.toXorChars(startIndex: Int, endIndex: Int): CharArray =
        substring(startIndex, endIndex).toCharArray().also {
            // A one-char chunk is XORed with 0x6c before decoding.
            if (it.size < 2) it[0] = (it[0].code xor 0x6c).toChar()
        }

    private fun decodeString(key: Int, encodedStr: CharArray): String =
        encodedStr.also { chars ->
            for (i in chars.indices) {
                // The XOR uses 121 combined with an entry picked by i mod 7, so i = 5 uses 0x1e.
                chars[i] = (chars[i].code xor (key xor when (i % 7) {
                    0 -> 0x54
                    1 -> 0x3c
                    2 -> 0x54
                    3 -> 0x7c
                    4 -> 0x3e
                    5 -> 0x1e
                    else -> 0x6c
                })).toChar()
            }
        }.concatToString().intern()
}
