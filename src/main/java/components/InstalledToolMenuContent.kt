/*
 * Shows one translated label for an installed tool's menu. The labels are unpacked once in the
 * companion, and the second one goes through i18n before display.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

class InstalledToolMenuContent(private val i18n: I18n) {

    @Composable
    fun invoke() {
        Text(text = i18n.tr(labels[1]))
    }

    companion object {
        private val labels: Array<String> = decodeLabels("")

        // Splits the packed text into length-prefixed chunks and decodes each one.
        private fun decodeLabels(packed: String): Array<String> {
            // Decoded chunks fill slots in order, so the packed text may hold at most two chunks.
            val result = arrayOfNulls<String>(2)
            if (packed.isEmpty()) return Array(2) { "" }
            var count = 0
            // The first chunk's length is fixed here. Each later chunk's length is read from the
            // character just before it, and the loop steps over that character.
            var chunkLength = '\u0015'.code
            var start = -1
            while (true) {
                start++
                result[count++] = decode(31, unmask(packed.substring(start, start + chunkLength)))
                start += chunkLength
                if (start >= packed.length) {
                    break
                }
                chunkLength = packed[start].code
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun unmask(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                // Only single-character chunks get this extra XOR; longer chunks pass through
                // unchanged.
                chars[0] = (chars[0].code xor 0x2d).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // Masks repeat every seven positions, so index 7 reuses index 0's mask.
                val mask = when (index % 7) {
                    0 -> 82
                    1 -> 34
                    2 -> 96
                    3 -> 20
                    4 -> 102
                    5 -> 23
                    else -> 45
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
