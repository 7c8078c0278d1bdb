package components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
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
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

private fun ApplicationManagerModelRemoteEntryModel.matches(text: String) = valueMatches(feedItem.name, text)

private fun valueMatches(value: String, sample: String) = sample.isEmpty() || value.contains(sample, ignoreCase = true)

private fun confirmAndUninstall(
    snackbarManager: SnackbarManager,
    applicationManager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel,
) {
    GlobalScope.launch {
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

private fun formatReleasedDate(date: String, locale: Locale): String =
    try {
        val time = LocalDateTime.ofInstant(Instant.parse(date), OffsetDateTime.now().offset)
        // Dates without a time of day use a different pattern
        val formatter = if (time[ChronoField.HOUR_OF_DAY] == 0 && time[ChronoField.MINUTE_OF_HOUR] == 0)
            DateTimeFormatter.ofPattern(_strings[3])
        else
            DateTimeFormatter.ofPattern(_strings[59])
        formatter.withLocale(locale).localizedBy(locale).format(time)
    } catch (e: Throwable) {
        Logger.error(e)
        ""
    }

private fun getToolVersion(feedItem: RemoteFeedItem, withBuild: Boolean) =
    getToolVersion(feedItem.version, if (withBuild) feedItem.build else null)

private fun getToolVersion(feedItem: ApplicationManagerModelRemoteFeedItem, withBuild: Boolean) =
    getToolVersion(feedItem.version, if (withBuild) feedItem.build else null)

private fun getToolVersion(version: String, build: String? = null): String =
    build?.let { "$version${_strings[30]}$it)" } ?: version

// Moves the selection by delta, clamped to -1 (nothing selected) .. last item, and updates the selected key
private fun moveSelectionTo(
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndexState: MutableState<Int>,
    selectedKeyState: MutableState<ApplicationIdAndChannel?>,
    items: List<ToolItem>,
    delta: Int,
) {
    var selectedIndex by selectedIndexState
    var selectedKey by selectedKeyState
    scope.launch {
        selectionMutex.withLock {
            selectedIndex = (selectedIndex + delta).coerceIn(-1, items.size - 1)
            selectedKey = if (selectedIndex > -1) items[selectedIndex].key else null
        }
    }
}
