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
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.SecondaryText
import compose.jewel.tooltip
import jewel.Button
import navigation.Screen
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.DEFAULT_TAB_HEIGHT
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.SnackbarManager
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

// Key array, read and written through its accessors.
private var flowKeys: IntArray? = null

// Card for a tool that is available but not installed: description, action button and,
// when offline, a tooltip with the version and build.
@Composable
fun AvailableTool(model: ApplicationManagerModelRemoteEntryModel) {
    // These locals are read during composition, so the click handler and the nested button keep
    // the instances that were current when the card was composed.
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val feedItem = model.feedItem

    // On click, the analytics event carries the tool's application type and is sent before the
    // navigator opens that tool's detail screen by type and name.
    Tool(
        name = feedItem.name,
        iconUrl = feedItem.iconUrl,
        vendor = feedItem.vendor,
        onClick = {
            statisticsManager.event(
                Counters.UI.AvailableTools,
                EventAction.Open +
                        EventGenerator.Mouse +
                        EventData.Tool(feedItem.applicationType)
            )
            navigator.navigate(Screen.AvailableTool(feedItem.applicationType, feedItem.name))
        },
        description = {
            SecondaryText(text = model.feedItem.description)
        }
    ) {
        Row(modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING)) {
            val applicationManager = LocalApplicationManager.current
            val strings = AvailableToolStrings.strings
            // The label uses table entry 1 when the model is online and entry 8 otherwise, so the
            // label and the tooltip below always switch together.
            val actionText =
                if (model.isOnline) i18n.tr(strings[1]) else i18n.tr(strings[8])

            // A tooltip is attached only when offline; it fills entry 10 as a template, replacing
            // entry 5 with the version and entry 9 with the build.
            Button(
                textContent = actionText,
                onClick = AvailableToolInstallAction(model, statisticsManager, applicationManager),
                modifier = if (model.isOnline) Modifier
                else Modifier.tooltip(
                    i18n.tra(
                        template = strings[10],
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

    /**
     * Assigned once in init from a 12-slot table; this card reads entries 1, 5, 8, 9 and 10.
     */
    val strings: Array<String>

    init {
        val table = arrayOfNulls<String>(12)
        // The first call returns the next free index, so the second call's chunks continue right
        // after the first call's chunks in the same table.
        val count = decodeChunks("", 24, 123, table, 0)
        decodeChunks("", 57, 16, table, count)
        @Suppress("UNCHECKED_CAST")
        strings = table as Array<String>
    }

    // Splits the data into length-prefixed chunks (the first length is given), decodes each
    // chunk with the key and stores it from the start index on; returns the next free index.
    private fun decodeChunks(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
        var index = start
        // With empty data, every slot from start to the end is set to an empty string and the
        // table size is returned, so a following call writes nothing.
        if (data.isEmpty()) { table.fill("", start); return table.size }
        // Position starts at -1 so the increment at the top of the loop makes the first chunk
        // begin at 0; later increments skip the length character that precedes each chunk.
        var position = -1
        var length = firstLength
        while (true) {
            position++
            table[index++] = xorWithKey(key, xorCharToString(data.substring(position, position + length)))
            position += length
            // For example, with a first length of 3, the chunk covers 0..2 and position becomes 3;
            // if data ends there the loop stops, otherwise the code of data[3] is the next length
            // and that chunk begins at 4.
            if (position >= data.length) {
                return index
            }
            length = data[position].code
        }
    }
}

private fun xorCharToString(string: String): CharArray {
    val toCharArray: CharArray = string.toCharArray()
    // Only a string of fewer than two characters is changed here, with its single character xored
    // with 67; longer strings come back as an unchanged char array.
    if (toCharArray.size < 2) {
        toCharArray[0] = (toCharArray[0].code xor 67).toChar()
    }
    return toCharArray
}

private fun xorWithKey(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles every seven characters, so index 7 reuses the mask of index 0, index 8
        // that of index 1, and so on.
        val mask = when (index % 7) {
            0 -> 55
            1 -> 43
            2 -> 41
            3 -> 53
            4 -> 88
            5 -> 48
            else -> 67
        }
        // Each character is xored with the key combined with the position's mask, so the same key
        // yields different changes at different positions.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning returns the JVM's canonical instance, so equal decoded strings share one object.
    return String(chars).intern()
}


@Composable
fun ChildTool(item: ToolOpenItem, model: ApplicationManagerModelLocalEntryModel) {
    val applicationManager: ApplicationManager = LocalApplicationManager.current
    val statisticsManager: StatisticsManager = LocalStatisticsManager.current
    // The analytics event is logged first; activation then runs in GlobalScope, which is not tied
    // to this composable, so it continues if the card leaves the composition.
    Tool(item.feedItem.name, item.feedItem.iconUrl, Modifier.padding(start = 3.unit), onClick = {
        statisticsManager.event(
            Counters.UI.Tools,
            EventAction.Launch + EventGenerator.Mouse + EventType.ChildInstalled
        )
        GlobalScope.launch { ChildToolActivation(applicationManager, model, item).activate() }
    })
}

@Composable
internal fun NoToolsMessage() {
    val i18n: I18n = LocalI18n.current
    // The column fills the space and is padded by the tab height at the bottom, so the message is
    // centred above the tab bar.
    Column(
        Modifier.fillMaxSize().padding(bottom = DEFAULT_TAB_HEIGHT),
        Arrangement.Center, Alignment.CenterHorizontally
    ) {
        // The looked-up value is passed through i18n.tr
        // for translation.
        Text(
            i18n.tr(stringTable[33]),
            style = MaterialTheme.typography.subtitle1
        )
    }
}

internal fun ApplicationManagerModelRemoteEntryModel.matches(text: String) = valueMatches(feedItem.name, text)

/**
 * An empty sample matches every value; otherwise the match is a case-insensitive substring test,
 * so "Idea" matches "id".
 */
internal fun valueMatches(value: String, sample: String) = sample.isEmpty() || value.contains(sample, ignoreCase = true)

internal fun confirmAndUninstall(
    snackbarManager: SnackbarManager,
    applicationManager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel,
) {
    // The confirmation wait runs in GlobalScope and does not depend on the caller's scope.
    GlobalScope.launch {
        // Only a result equal to true uninstalls; any other result leaves the application
        // installed.
        if (snackbarManager.showSnackbar(
                SnackbarInfo.confirmUninstall(
                    entry.settings?.customName.ifNullOrEmpty(entry.feedItem.name)
                )
            ) == true
        ) {
            applicationManager.uninstallApplication(
                entry.feedItem.applicationType,
                entry.channelId
            )
        }
    }
}

internal fun formatReleasedDate(date: String, locale: Locale): String =
    try {
        // The instant is shifted by the offset in effect now, and that same offset is applied to
        // every date, whatever the date itself is.
        val time = LocalDateTime.ofInstant(Instant.parse(date), OffsetDateTime.now().offset)
        // Dates without a time of day use a different pattern
        val formatter = if (time[ChronoField.HOUR_OF_DAY] == 0 && time[ChronoField.MINUTE_OF_HOUR] == 0)
            DateTimeFormatter.ofPattern(stringTable[3])
        else
            DateTimeFormatter.ofPattern(stringTable[59])
        // withLocale sets the formatter's locale, and localizedBy can also take chronology, zone
        // and decimal style from that locale.
        formatter.withLocale(locale).localizedBy(locale).format(time)
    } catch (e: Throwable) {
        // Any failure, including a parse error, is logged and yields an empty string instead of
        // propagating.
        Logger.error(e)
        ""
    }

/**
 * With withBuild false, the build is passed as null and the plain version is returned.
 */
internal fun getToolVersion(feedItem: RemoteFeedItem, withBuild: Boolean) =
    getToolVersion(feedItem.version, if (withBuild) feedItem.build else null)

internal fun getToolVersion(feedItem: ApplicationManagerModelRemoteFeedItem, withBuild: Boolean) =
    getToolVersion(feedItem.version, if (withBuild) feedItem.build else null)

/**
 * A null build returns the version unchanged; otherwise the result is the version, then table
 * entry 30, then the build, then a closing parenthesis.
 */
internal fun getToolVersion(version: String, build: String? = null): String =
    build?.let { "$version${stringTable[30]}$it)" } ?: version

// Moves the selection by delta, clamped to -1 (nothing selected) .. last item, and updates the selected key
internal fun moveSelectionTo(
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndexState: MutableState<Int>,
    selectedKeyState: MutableState<ApplicationIdAndChannel?>,
    items: List<ToolItem>,
    delta: Int,
) {
    // Delegated properties read and write the MutableState values, so composables observing them
    // recompose after the update.
    var selectedIndex by selectedIndexState
    var selectedKey by selectedKeyState
    // The mutex serialises concurrent moves, so each move starts from the index left by the
    // previous one.
    scope.launch {
        selectionMutex.withLock {
            // With 3 items: index 2 plus 1 stays at 2, and index 0 minus 1 becomes -1, which
            // clears the key.
            selectedIndex = (selectedIndex + delta).coerceIn(-1, items.size - 1)
            selectedKey = if (selectedIndex > -1) items[selectedIndex].key else null
        }
    }
}

// Swaps the selected tool with the one delta places away and stores the new order.
internal fun moveToolItemTo(
    listIsFiltered: Boolean,
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndexState: MutableState<Int>,
    applicationManager: ApplicationManager,
    selectedKeyState: MutableState<ApplicationIdAndChannel?>,
    items: List<ToolItem>,
    delta: Int,
) {
    var selectedIndex by selectedIndexState
    var selectedKey by selectedKeyState
        // No reordering happens while listIsFiltered is true.
        if (listIsFiltered) return
        scope.launch {
            selectionMutex.withLock {
                val maxIndex = items.indices.last
                // An empty list gives a range of 0..-1, and a selection of -1 is outside every
                // range, so in both cases nothing moves.
                if (selectedIndex !in 0..maxIndex) return@launch

                // With 3 items, index 2 plus 5 clamps to 2, which equals the current index, so the
                // next check stops the move.
                val targetIndex = (selectedIndex + delta).coerceIn(0, items.lastIndex)
                if (targetIndex == selectedIndex) return@launch

                // For example, with keys [A, B, C], index 0 and delta 1, the swap gives [B, A, C],
                // and A becomes the key selected at index 1.
                val reordered = items.map { it.key }.toMutableList()
                val movedKey = reordered[selectedIndex]
                reordered[selectedIndex] = reordered[targetIndex]
                reordered[targetIndex] = movedKey

                // The persisted reorder runs as its own coroutine, so the selection update under
                // the lock does not wait for it.
                scope.launch {
                    reorderToolItems(applicationManager, reordered)
                }

                // The selection follows the moved item: the key is taken from its new position and
                // the index is set to match.
                selectedKey = reordered[targetIndex]
                selectedIndex = targetIndex
            }
        }
}

var decodeKeys: IntArray? = null
