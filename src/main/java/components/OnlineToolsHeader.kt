/*
 * Draws the online-tools column header with the number of online entries in the model. The count
 * shows only while the list is collapsed, and an enforced visibility overrides the user's choice.
 * The title comes from a label table that the companion builds once when the class loads.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ModelJson
import org.xnap.commons.i18n.I18n

class OnlineToolsHeader(
    private val i18n: I18n,
    private val model: ModelJson,
    private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    private val onlineToolsVisible: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        ColumnHeader(
            title = i18n.tr(labels[0]),
            count = model.online.size,
            displayCount = if (enforcedOnlineToolsVisibility.value == null) {
                !onlineToolsVisible.value
            } else {
                !enforcedOnlineToolsVisibility.value!!
            }
        )
    }

    companion object {
        // Header labels are kept encoded and decoded once when the class loads.
        private val labels: Array<String?> = decodeLabels("")

        /**
         * Splits the packed text into length-prefixed chunks. The first chunk is six chars, and
         * after each chunk the next char's code gives the following chunk's length. Empty input
         * returns early without decoding.
         */
        private fun decodeLabels(packed: String): Array<String?> {
            val decoded = arrayOfNulls<String>(2)
            if (packed.isEmpty()) return Array(2) { "" }
            var index = 0
            val length = packed.length
            var chunkLength = 6
            var offset = -1
            while (true) {
                offset++
                decoded[index++] = decode(33, unmask(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // The loop's offset++ then skips this length char before the next substring.
                chunkLength = packed[offset].code
            }
            return decoded
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only a one-char chunk is altered here; longer text passes through unchanged.
                chars[0] = (chars[0].code xor 5).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 5
                    1 -> 59
                    2 -> 39
                    3 -> 30
                    4 -> 20
                    5 -> 66
                    else -> 5
                }
                // Each char is XORed with the seed combined with a key that cycles every seven
                // positions.
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
