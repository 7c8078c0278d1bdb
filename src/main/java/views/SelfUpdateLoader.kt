/*
 * Shows a loading indicator captioned by a translated entry from a three-slot string table. The
 * companion object fills that table once at class init: unpack splits a blob into length-prefixed
 * chunks, unmask adjusts single-char chunks, and decode XORs each char.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

class SelfUpdateLoader(
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The first table entry is translated by i18n.tr before Loader displays it.
        Loader(i18n.tr(labels[0]))
    }

    private companion object Strings {
        /**
         * Only one unpack pass fills this table, starting at index 0 with seed 109.
         */
        private val labels: Array<String> = arrayOfNulls<String>(3).let { target ->
            unpack("", 9, 109, target, 0)
            @Suppress("UNCHECKED_CAST")
            target as Array<String>
        }

        // Splits the blob into length-prefixed chunks and decodes each one into the target array.
        private fun unpack(blob: String, firstLength: Int, seed: Int, target: Array<String?>, offset: Int): Int {
            var index = offset
            var position = -1
            var length = firstLength
            // An empty blob fills all slots from offset and returns target.size.
            if (blob.isEmpty()) { target.fill("", offset); return target.size }
            while (true) {
                position++
                target[index++] = decode(seed, unmask(blob.substring(position, position + length)))
                position += length
                // The loop ends once position reaches or passes the blob's end, and returns the
                // count of slots filled so far.
                if (position >= blob.length) return index
                length = blob[position].code
            }
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only chunks of one char are XORed with 0x44 here.
                chars[0] = (chars[0].code xor 0x44).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // Keys cycle with period 7; with seed 109 and position 0 the mask is 109 xor 69,
                // which is 40.
                val key = when (position % 7) {
                    0 -> 69
                    1 -> 25
                    2 -> 104
                    3 -> 97
                    4 -> 17
                    5 -> 115
                    else -> 68
                }
                chars[position] = (chars[position].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
