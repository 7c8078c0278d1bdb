/*
 * Provides content, a row-scoped composable that shows an enabled button and ignores clicks. The
 * button is labelled with the second entry of a two-slot string table built when the object
 * initializes. The joined text is cut into chunks. toXorChars slices and prepares each chunk, and
 * decodeString XORs it with the fixed key 37.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object SecondEnabledButton {
    private val strings: Array<String> = run {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val joined = ""
        val length = joined.length
        // Each chunk's length is stored in the character that precedes it.
        var key = 11
        var index = -1
        // Empty input returns two empty strings without entering the loop.
        if (joined.isEmpty()) return@run Array<String>(2) { "" }
        while (true) {
            index++
            decoded[count++] = decodeString(
                key = 37,
                encodedStr = joined.toXorChars(startIndex = index, endIndex = index + key)
            )
            index += key
            if (index >= length) break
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
            // Only a slice shorter than two chars gets its first char XORed with an extra
            // constant.
            if (it.size < 2) it[0] = (it[0].code xor 0xc).toChar()
        }

    private fun decodeString(key: Int, encodedStr: CharArray): String =
        encodedStr.also { chars ->
            for (i in chars.indices) {
                // Each char is XORed with key xor a mask picked by i % 7, so i = 7 reuses the
                // first mask. The array is changed in place, then turned into an interned String.
                chars[i] = (chars[i].code xor (key xor when (i % 7) {
                    0 -> 0x3f
                    1 -> 0x2a
                    2 -> 0x1f
                    3 -> 0x62
                    4 -> 0x72
                    5 -> 0x4e
                    else -> 0xc
                })).toChar()
            }
        }.concatToString().intern()
}
