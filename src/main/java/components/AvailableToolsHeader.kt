/*
 * Builds the available-tools column header: a ColumnHeader with a label, the count of
 * ready-to-install tools and a keyboard shortcut bound to the hide action. The label strings come
 * from a companion table that is filled once by decodeAll, which splits each stored blob into
 * chunks, while decode XORs each chunk back into text. The header reads that table only by index.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.jewel.shortcut
import compose.navigation.HideAvailableTools
import org.xnap.commons.i18n.I18n

internal class AvailableToolsHeader(
    private val i18n: I18n,
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val hideAction: () -> Unit,
    private val resolvedAvailableToolsVisibility: State<Boolean>,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val availableToolsVisible: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        ColumnHeader(
            i18n.tr(LABELS[1]),
            readyToInstallTools.size,
            displayCount = enforcedAvailableToolsVisibility.value?.not() ?: (availableToolsVisible.value.not()),
            modifier = Modifier.shortcut(
                HideAvailableTools,
                when(resolvedAvailableToolsVisibility.value) {
                    true -> i18n.tr(LABELS[0])
                    else -> i18n.tr(LABELS[2])
                },
                hideAction
            ),
        )
    }

    private companion object {
        // Message keys are stored encoded and decoded once when the class is loaded.
        private val LABELS: Array<String?> = decodeAll()

        private fun decodeAll(): Array<String?> {
            val labels = arrayOfNulls<String>(4)
            var count = 0
            // Each blob holds chunks prefixed by their length; the first chunk is 20 chars long.
            for ((blob, key) in listOf("" to 25, "" to 102)) {
                var chunkLength = 20
                var offset = 0
                // For an empty blob, every slot from count onward gets an empty label, and break
                // leaves the outer loop, so later blobs are never read.
                if (blob.isEmpty()) { labels.fill("", count); break }
                while (true) {
                    labels[count++] = decode(key, unmask(blob.substring(offset, offset + chunkLength)))
                    offset += chunkLength
                    if (offset >= blob.length) break
                    // The length of each later chunk is the char code just past the previous
                    // chunk, and offset++ then steps over that length char.
                    chunkLength = blob[offset].code
                    offset++
                }
            }
            return labels
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x31).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 81
                    1 -> 110
                    2 -> 80
                    3 -> 94
                    4 -> 17
                    5 -> 96
                    else -> 49
                }
                // Each char is XORed with key xor salt, and because XOR undoes itself, the same
                // routine also produces the stored form.
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
