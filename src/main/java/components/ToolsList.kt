package components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.SecondaryText
import compose.jewel.tooltip
import jewel.Button
import navigation.Screen
import navigation.localNavigator
import unnamed.APP_HORIZONTAL_PADDING

// Key array, read and written through its accessors.
private var flowKeys: IntArray? = null

// Card for a tool that is available but not installed: description, action button and,
// when offline, a tooltip with the version and build.
@Composable
fun AvailableTool(model: ApplicationManagerModelRemoteEntryModel) {
    val navigator = localNavigator.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val feedItem = model.feedItem

    Tool(
        title = feedItem.name,
        icon = feedItem.iconUrl,
        vendor = feedItem.vendor,
        onCardClick = {
            statisticsManager.event(
                Counters.UI.AvailableTools,
                EventAction.Open +
                        EventGenerator.Mouse +
                        EventData.Tool(feedItem.applicationType)
            )
            navigator.navigate(Screen.AvailableTool(feedItem.applicationType, feedItem.name))
        },
        descriptionContent = {
            SecondaryText(text = model.feedItem.description)
        }
    ) {
        Row(modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING)) {
            val applicationManager = localApplicationManager.current
            val strings = AvailableToolStrings.strings
            val actionText =
                if (model.isOnline) i18n.tr(strings[1]) else i18n.tr(strings[8])

            Button(
                text = actionText,
                onClick = AvailableToolAction(model, statisticsManager, applicationManager),
                modifier = if (model.isOnline) Modifier
                else Modifier.tooltip(
                    i18n.tra(
                        key = strings[10],
                        strings[5] to model.feedItem.version,
                        strings[9] to model.feedItem.build
                    )
                ),
            )
        }
    }
}

// String table of the available-tool card, decoded on first use.
private object AvailableToolStrings {

    val strings: Array<String>

    init {
        val table = arrayOfNulls<String>(12)
        val count = decodeChunks("", 24, 123, table, 0)
        decodeChunks("", 57, 16, table, count)
        @Suppress("UNCHECKED_CAST")
        strings = table as Array<String>
    }

    // Splits the data into length-prefixed chunks (the first length is given), decodes each
    // chunk with the key and stores it from the start index on; returns the next free index.
    private fun decodeChunks(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
        var index = start
        var position = -1
        var length = firstLength
        while (true) {
            position++
            table[index++] = xorWithKey(key, xorCharToString(data.substring(position, position + length)))
            position += length
            if (position >= data.length) {
                return index
            }
            length = data[position].code
        }
    }
}

private fun xorCharToString(string: String): CharArray {
    val toCharArray: CharArray = string.toCharArray()
    if (toCharArray.size < 2) {
        toCharArray[0] = (toCharArray[0].code xor 67).toChar()
    }
    return toCharArray
}

private fun xorWithKey(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 55
            1 -> 43
            2 -> 41
            3 -> 53
            4 -> 88
            5 -> 48
            else -> 67
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
