/*
 * Shows a disabled link button labelled with the first of two strings, decoded when the object is
 * first initialised. The strings block reads a packed string in chunks, with key holding the
 * current chunk length. It turns each chunk into a string through toXorChars and then decodeString
 * with key 68.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton

internal object DisabledLinkButton {
    private val strings: Array<String> = run {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val joined = ""
        val length = joined.length
        // Each chunk's length is stored in the character that precedes it.
        var key = 20
        var index = -1
        // Empty packed input gives two empty strings instead of decoding.
        if (joined.isEmpty()) return@run Array<String>(2) { "" }
        while (true) {
            index++
            decoded[count++] = decodeString(
                key = 68,
                encodedStr = joined.toXorChars(startIndex = index, endIndex = index + key)
            )
            index += key
            if (index >= length) break
            // Example: the first chunk is chars 0 to 19. Index then sits at 20, whose char gives
            // the next length, and the next index++ skips it.
            key = joined[index].code
        }
        @Suppress("UNCHECKED_CAST")
        decoded as Array<String>
    }

    val content: @Composable RowScope.() -> Unit = {
        LinkButton(strings[0], {}, enabled = false)
    }

    private fun String.toXorChars(startIndex: Int, endIndex: Int): CharArray =
        substring(startIndex, endIndex).toCharArray().also {
            // Only a one-char chunk is XORed with 0x76 here.
            if (it.size < 2) it[0] = (it[0].code xor 0x76).toChar()
        }

    private fun decodeString(key: Int, encodedStr: CharArray): String =
        encodedStr.also { chars ->
            for (i in chars.indices) {
                // The XOR value is 68 combined with a table entry chosen by i mod 7, so i = 3 uses
                // 0x2a.
                chars[i] = (chars[i].code xor (key xor when (i % 7) {
                    0 -> 0xa
                    1 -> 0x22
                    2 -> 0x28
                    3 -> 0x2a
                    4 -> 0x3
                    5 -> 0x51
                    else -> 0x76
                })).toChar()
            }
        }.concatToString().intern()
}
