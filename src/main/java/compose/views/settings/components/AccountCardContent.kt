/*
 * Shows two links side by side in the caller's row. One starts the login flow through LoginAction.
 * The other is given a registration URL and records a register event from a mouse source. Link
 * labels and the URL come from a six-entry table that the companion builds once, and labels pass
 * through i18n before display.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Link
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class AccountCardContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val jba: JetBrainsAccountProvider
) {
    /**
     * The RowScope receiver lets the caller place both links and the spacer in its own row.
     */
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {

        Link(
            text = i18n.tr(STRINGS[4]),
            onClick = LoginAction(statisticsManager, jba),
            style = MaterialTheme.typography.body2
        )

        Spacer(modifier = Modifier.width(2.5.unit))

        Link(
            text = i18n.tr(STRINGS[1]),
            url = STRINGS[2],
            onClick = {
                statisticsManager.event(
                    Counters.UI.JetBrainsAccount,
                    EventAction.Register.plus(EventGenerator.Mouse)
                )
            },
            style = MaterialTheme.typography.body2
         )
    }

    private companion object {
        // Encoded string table, decoded once when the class is loaded.
        private val STRINGS: Array<String> = buildStrings()

        @Suppress("UNCHECKED_CAST")
        private fun buildStrings(): Array<String> {
            // There are six slots, filled in order through count, and the cast at return assumes
            // every slot is filled.
            val table = arrayOfNulls<String>(6)
            var count = 0
            var data = ""
            var length = data.length
            var chunk = 23
            var pos = -1
            var key = 120
            var lastPart = false
            if (data.isEmpty()) return Array(6) { "" }
            // Each pass steps past one length char and reads `chunk` chars. For example, pos -1
            // becomes 0, chars 0..22 are read, and data[23] then gives the next entry's length.
            while (true) {
                pos++
                table[count++] = decode(key, scramble(data.substring(pos, pos + chunk)))
                pos += chunk
                if (pos < length) {
                    chunk = data[pos].code
                    continue
                }
                // After the first block ends, a second block is read with its own key and first
                // length. Reaching the end of that block stops the loop.
                if (lastPart) break
                // Switch to the second encoded block, which uses another key.
                data = ""
                length = data.length
                chunk = 6
                pos = -1
                key = 85
                lastPart = true
            }
            return table as Array<String>
        }

        private fun scramble(value: String): CharArray {
            val chars = value.toCharArray()
            // Only single-character entries get the extra XOR with 0x46. Longer ones pass through
            // unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x46).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles every seven chars and is combined with the block key.
                val mask = when (index % 7) {
                    0 -> 11
                    1 -> 65
                    2 -> 107
                    3 -> 42
                    4 -> 3
                    5 -> 92
                    else -> 70
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interning makes equal entries share one String instance.
            return String(chars).intern()
        }
    }
}
