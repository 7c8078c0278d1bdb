/*
 * Renders a settings section with two link buttons and one plain button, each wired to an action
 * object that receives the injected managers or navigator. Control labels come from a string table
 * that the companion builds once, when it is initialized. To build it, a data string is cut into
 * length-prefixed chunks and each chunk is XOR-transformed with a per-block key. The two link
 * labels go through i18n translation, while the button label is used as decoded.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton
import compose.navigation.Navigator

import jewel.Button
import jewel.unit

import org.xnap.commons.i18n.I18n

/**
 * The statistics manager, navigator and snackbar manager are only passed into action objects; i18n
 * is the one dependency invoke reads directly.
 */
class InternalSectionContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val snackbarManager: SnackbarManager
) {
    companion object {
        /**
         * Built once on companion initialization, so every invoke call reads the same array.
         */
        private val decodedStrings = decodeStrings()

        // Decodes the string table: two length-prefixed blocks, the first with key 100, the second with key 49
        private fun decodeStrings(): Array<String> {
            val stringArray: Array<String> = Array(16) { "" }
            var charIndex = 0
            var data = ""
            var length = data.length
            var chunkLength = '\u0010'.code
            var currentPos = -1
            var key = 100
            var secondBlock = false
            if (data.isEmpty()) return stringArray
            while (true) {
                // Incrementing first skips the length-prefix character; from the initial -1, the
                // first chunk starts at index 0.
                currentPos++
                val chunk = data.substring(currentPos, currentPos + chunkLength)
                // charIndex keeps counting across both blocks, so second-block results follow the
                // first block's entries.
                stringArray[charIndex++] = decrypt(key, scramble(chunk))
                currentPos += chunkLength
                if (currentPos < length) {
                    // The character right after a chunk holds the next chunk's length as its char
                    // code.
                    chunkLength = data[currentPos].code
                    continue
                }
                if (secondBlock) {
                    break
                }
                // When the first block is used up, the state resets for the second block, which
                // has its own first-chunk length and key; the secondBlock flag ends the loop after
                // it.
                data = ""
                length = data.length
                chunkLength = '\u001c'.code
                currentPos = -1
                key = 49
                secondBlock = true
            }
            return stringArray
        }

        private fun scramble(text: String): CharArray {
            val chars = text.toCharArray()
            // Only single-character chunks are altered here; longer chunks pass through unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x64).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with period seven by position; for example, index 8 uses 8 % 7 =
                // 1, so mask 63, and XORs that char with key xor 63.
                val mask = when (index % 7) {
                    0 -> 13
                    1 -> 63
                    2 -> 102
                    3 -> 111
                    4 -> 52
                    5 -> 99
                    else -> 100
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // weight(1f) gives the link row all leftover width, pushing the button to the end,
                // and alignByBaseline lines up both rows' text.
                Row(
                    Modifier.weight(1f).alignByBaseline(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    LinkButton(i18n.tr(decodedStrings[10]), OpenEventLogAction(statisticsManager))
                }

                Row(
                    Modifier.alignByBaseline(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This label skips i18n.tr, unlike the two links.
                    Button(decodedStrings[0], OpenWhatsNewAction(navigator))
                }
            }

            Spacer(Modifier.Companion.height(1.unit))

            LinkButton(
                i18n.tr(decodedStrings[7]),
                SendStatisticsAction(statisticsManager, snackbarManager)
            )
        }
    }
}

