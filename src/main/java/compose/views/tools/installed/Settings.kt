/*
 * Renders an installed tool's settings screen as a two-tab switch, with ToolSettings in the first
 * tab and ToolAbout in the second. A ToolUpdateFooter is shown only while the model has a default
 * update. Tab titles are translation keys taken from the private strings array, which is built
 * once when the file initialises: unpackStrings splits each blob into length-prefixed entries and
 * passes each one to decodeString. The selected tab is kept in saveable state keyed to the feed
 * item's name and version, and every switch records a statistics event naming the newly chosen
 * tab.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.defaultTabSwitchContentPadding
import compose.views.tools.installed.components.ToolAbout
import compose.views.tools.installed.components.ToolSettings
import compose.views.tools.installed.components.ToolUpdateFooter
import components.layout.View
import unnamed.APP_HORIZONTAL_PADDING

// Translation keys, stored encoded and unpacked on first use
private val strings: Array<String> = run {
    val result = mutableListOf<String>()
    // Entries are appended in call order, so the indexes that Settings reads from strings depend
    // on the order of these two calls.
    unpackStrings("", 5, 106, result)
    unpackStrings("", 16, 68, result)
    result.toTypedArray()
}

// Each entry is prefixed by its length; the first length is given separately
private fun unpackStrings(blob: String, firstLength: Int, key: Int, out: MutableList<String>) {
    var length = firstLength
    var index = 0
    // With an empty blob nothing is decoded; the list is only topped up to two entries so that
    // both indexes used by Settings stay in range.
    if (blob.isEmpty()) { while (out.size < 2) out.add(""); return }
    while (true) {
        // The slice must fit inside blob, or substring throws. For example, with firstLength 5 the
        // first entry is blob[0..5), blob[5] holds the next length, and that entry starts at index
        // 6.
        out += decodeString(key, blob.substring(index, index + length).toCharArray())
        index += length
        if (index >= blob.length) {
            break
        }
        // The prefix char's code is used directly as the next entry's length, and index++ then
        // moves past that prefix char.
        length = blob[index].code
        index++
    }
}

private fun decodeString(key: Int, chars: CharArray): String {
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x3a).toChar()
    }
    for (position in chars.indices) {
        // The mask repeats every 7 positions, so position 7 reuses the mask of position 0. Each
        // char is XORed with key xor mask, and applying the same XOR again restores the input.
        val mask = when (position % 7) {
            0 -> 42
            1 -> 5
            2 -> 52
            3 -> 6
            4 -> 6
            5 -> 107
            else -> 58
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // intern() returns the pooled instance, so equal decoded keys share one String object.
    return String(chars).intern()
}

@Composable
fun Settings(model: ApplicationManagerModelLocalEntryModel) {
    // Both values come from composition locals, so they follow whatever providers sit above this
    // composable.
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    // The View-level padding is zero. The About tab sets its own padding from
    // APP_HORIZONTAL_PADDING and from the top and bottom of defaultTabSwitchContentPadding.
    View(
                footerVisible = model          .defaultUpdate                                                            !=       null,
                footerContent      =             {               ToolUpdateFooter(                         model                    )          },
                contentPaddings               =                PaddingValues(                        0.dp),
                contentScrollable = false
    ) {
//        Show view for Settings
                val currentPosition         =
                rememberSaveable(                 model .feedItem           .nameAndVersion) { mutableStateOf(POSITIONS.LEFT) }
//                Create TabSwitch components
                TabSwitch(
//                    First TabSwitchItem
                    TabSwitchItem(
                        title      =                                           i18n.tr(strings[1]                                                                                                   ),
                        content         =        { ToolSettings(                         model                    ) },
                    ),
//                    Second TabSwitchItem
                    TabSwitchItem(
                        title               =                                    i18n                       .tr(strings[0]                                                                                                 ),
                        contentPadding =                PaddingValues(                        APP_HORIZONTAL_PADDING,                        defaultTabSwitchContentPadding.calculateTopPadding(),                        APP_HORIZONTAL_PADDING,                        defaultTabSwitchContentPadding   .calculateBottomPadding()),
                        content         =    { ToolAbout(                        model                    ) },
                    ), { position, generator ->
            //        Remember the selected tab and report the switch
                        currentPosition.        value = position
                        // currentPosition was just set to position, so LEFT is reported as
                        // Tab.Settings and any other position as Tab.About.
                        val tab =  if               (currentPosition.value == POSITIONS.LEFT) Tab.Settings else Tab.About
                        // The event is built by combining Mouse, the chosen tab, the tool's
                        // application type and build, and the Open action.
                        statisticsManager.event(
                            Counters.UI.ToolSettings,                  EventGenerator.Mouse + tab                                    + EventData.Tool(model.feedItem.applicationType)                                + EventData .Build(model.feedItem.build)                            + EventAction.Open
            )
        }, initialActiveTab = currentPosition.value
                )
            }
}
