/*
 * Renders a two-tab switch for a remote tool entry. The first tab shows the tool overview, and the
 * second shows a grid of its versions, which is enabled only while the tool's isOnline flag is
 * false. Picking a build in the grid reports an install event. Tab clicks go to OverviewTabClick,
 * which shares the selectedTab state that also sets the starting tab. Tab titles are translated
 * through i18n from a string table that the companion object builds when the class loads.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.ToolVersionsGrid
import compose.views.tools.available.components.ToolOverview
import org.xnap.commons.i18n.I18n

@Suppress("RedundantVisibilityModifier")
internal class OverviewContent(
    private val tool: ApplicationManagerModelRemoteEntryModel,
    private val i18n: I18n,
    private val selectedTab: MutableState<POSITIONS>,
    private val statisticsManager: StatisticsManager,
    private val event: Counters.UI
) {
    @Composable
    operator fun invoke() {
        val isDisabled = tool.isOnline

        TabSwitch(
            TabSwitchItem(
                title = i18n.tr(strings[3]),
                content = { ToolOverview(tool) }
            ),
            TabSwitchItem(
                title = i18n.tr(strings[0]),
                enabled = !isDisabled,
                content = {
                    ToolVersionsGrid(tool) { feedItem, source ->
                        statisticsManager.event(
                            event,
                            EventAction.Install +
                                    EventData.Tool(feedItem.applicationType) +
                                    EventData.Build(feedItem.build) +
                                    source +
                                    EventSource.ToolVersions
                        )
                    }
                }
            ), OverviewTabClick(
                statisticsManager = statisticsManager,
                event = event,
                selectedTab = selectedTab
            ),
            initialActiveTab = selectedTab.value
        )
    }

    companion object {
        // Encoded string table, decoded once when the class is loaded.
        private val strings: Array<String> = decodeStrings()

        /**
         * Walks a length-prefixed buffer: the character at each offset gives the size of the next
         * chunk. That chunk is decoded with the current key into the next result slot. When the
         * buffer runs out, a second pass repeats this over a new buffer with key 68.
         */
        private fun decodeStrings(): Array<String> {
            val result = Array(4) { "" }
            var index = 0
            var data = ""
            var length = "".length
            var chunk = '\b'.code
            var offset = -1
            var key = 67
            var secondPass = false
            if (data.isEmpty()) return result
            while (true) {
                offset++
                result[index++] = decode(key, toChars(data.substring(offset, offset + chunk)))
                offset += chunk
                if (offset < length) {
                    chunk = data[offset].code
                    continue
                }
                // This flag limits the loop to two buffers; without it the reset below would
                // restart the walk forever.
                if (secondPass) break
                data = ""
                length = "".length
                chunk = '\u0013'.code
                offset = -1
                key = 68
                secondPass = true
            }
            return result
        }

        /**
         * Only single-character chunks get an extra XOR with 0x57 before the shared decode step.
         */
        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x57).toChar()
            }
            return chars
        }

        /**
         * XORs each char with key XOR a mask that cycles every seven positions; with key 67 at
         * index 0 the char is XORed with 67 xor 86 = 21. The result is interned.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 86
                    1 -> 46
                    2 -> 20
                    3 -> 61
                    4 -> 81
                    5 -> 119
                    else -> 87
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
