/*
 * Renders the trailing content of a tools settings row: a link that purges old installed versions,
 * replaced by an inline loader and secondary text while the purge runs. A remembered Boolean state
 * drives the swap. The link's click launches a coroutine that sets the state, calls the
 * application manager, then clears it, and each change recomposes the row. Labels come from a
 * companion string table that is built once, when the class first loads, and read by index.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager

import compose.components.LinkButton
import compose.components.decorations.SecondaryText

import jewel.LoaderInline
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

class ToolsSectionRowContent(private val i18n: I18n, private val applicationManager: ApplicationManager) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Remembered so the flag survives recomposition; it starts false each time the row first
        // enters composition.
        val isRemoving = remember { mutableStateOf(false) }
        if (isRemoving.value) {
            LoaderInline(
                size = 2.unit,
                modifier = Modifier.padding(end = 1.unit)
            )
            SecondaryText(i18n.tr(strings[3]))
        } else {
            LinkButton(
                text = i18n.tr(strings[5]),
                onClick = {
                    GlobalScope.launch {
                        isRemoving.value = true
                        applicationManager.purgeOldVersions(false)
                        isRemoving.value = false
                    }
                }
            )
        }
    }

    companion object {
        /**
         * Built once at companion initialisation and indexed by the labels above.
         */
        private val strings: Array<String?> = decodeTable()

        // Splits two packed literals into length-prefixed segments and decodes each one.
        private fun decodeTable(): Array<String?> {
            val table = arrayOfNulls<String>(6)
            var count = 0
            var packed = ""
            var length = "".length
            var segmentLength = '\u0016'.code
            var index = -1
            var secondPass = false
            if (packed.isEmpty()) { table.fill(""); return table }
            while (true) {
                index++
                val segment = packed.substring(index, index + segmentLength)
                // Every segment is decoded with the same key, 94.
                table[count++] = xorDecode(94, prepare(segment))
                index += segmentLength
                if (index < length) {
                    // The character just after a segment gives the next segment's length.
                    segmentLength = packed[index].code
                    continue
                }
                if (secondPass) {
                    break
                }
                // Switches to the second literal, and the second-pass flag ends the loop once it
                // is exhausted.
                packed = ""
                length = "".length
                segmentLength = '\''.code
                index = -1
                secondPass = true
            }
            return table
        }

        private fun prepare(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // Only one-character segments get this extra XOR before the main decode.
                chars[0] = (chars[0].code xor 0x6b).toChar()
            }
            return chars
        }

        private fun xorDecode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // The mask cycles through seven values by position, so position 7 reuses position
                // 0's mask.
                val mask = when (position % 7) {
                    0 -> 31
                    1 -> 122
                    2 -> 99
                    3 -> 12
                    4 -> 101
                    5 -> 86
                    else -> 107
                }
                // XOR is its own inverse, so applying the same key and mask pair restores each
                // character.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
