package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ToolLinksLambda11(
        private val statisticsManager: StatisticsManager,
        private val event: Counters.UI,
        private val openLinkEventData: EventData) : Function0<Unit> {
    override fun invoke() {
        statisticsManager.event(event, openLinkEventData + EventData.Link(linkType))

    }

    companion object {
        private val linkType = decode(27, prepare(""))

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x67).toChar()
            }
            return chars
        }

        // Undoes the per-position XOR masking of an embedded string
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 71
                    1 -> 106
                    2 -> 81
                    3 -> 9
                    4 -> 18
                    5 -> 122
                    else -> 103
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
