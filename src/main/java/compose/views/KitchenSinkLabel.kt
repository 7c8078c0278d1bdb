/*
 * Shows a label whose text is the second of two strings decoded in the init block. The init block
 * reads a packed string in length-prefixed chunks and decodes each with splitChars and then
 * decodeString using seed 89, and invoke reads labels only after init has filled them.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

internal object KitchenSinkLabel :
    @Composable (RowScope) -> Unit {
    private val labels: Array<String>

    init {
        // The first chunk has a fixed length; every later chunk is preceded by a char holding its length.
        val decoded = arrayOfNulls<String>(2)
        var index = 0
        val s = ""
        val length = s.length
        var chunkLength = 11
        var start = -1
        while (true) {
            // If the packed string is empty, both labels become empty strings and labels[1]
            // remains valid.
            if (s.isEmpty()) { decoded.fill(""); break }
            start++
            decoded[index++] = decodeString(
                i = 89,
                cs = splitChars(s = s.substring(start, start + chunkLength))
            )
            start += chunkLength
            if (start >= length) {
                break
            }
            // Example: chars 0 to 10 form the first chunk. Char 11 holds the next length and is
            // skipped by the next start++, so the label shown starts at 12.
            chunkLength = s[start].code
        }
        labels = decoded as Array<String>
    }

    @Composable
    override fun invoke(scope: RowScope) {
        Label(text = labels[1])
    }

    private fun splitChars(s: String): CharArray {
        val cs = s.toCharArray()
        if (cs.size < 2) {
            // Only a single-char chunk is XORed with 0x17 here.
            cs[0] = (cs[0].code xor 0x17).toChar()
        }
        return cs
    }

    private fun decodeString(i: Int, cs: CharArray): String {
        for (index in cs.indices) {
            // The key is chosen by index mod 7 and combined with 89 before the XOR, so index 2
            // uses key 92.
            val key = when (index % 7) {
                0 -> 4
                1 -> 16
                2 -> 92
                3 -> 42
                4 -> 37
                5 -> 22
                else -> 23
            }
            cs[index] = (cs[index].code xor (i xor key)).toChar()
        }
        return String(cs).intern()
    }
}
