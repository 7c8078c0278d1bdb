/*
 * Launches a manually installed tool. It records a mouse-launch analytics event, asks the
 * application manager to activate the entry's application on its channel with no extra argument,
 * and then, after a fixed delay, clears the opening flag that callers share through openingState.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.delay

internal class ManuallyInstalledToolActivate(
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val openingState: MutableState<Boolean>
) {
    suspend fun run() {
        statisticsManager.event(
            Counters.UI.Tools,
            EventAction.Launch + EventGenerator.Mouse + EventType.ManuallyInstalled
        )
        applicationManager.activateApplication(entry.feedItem.applicationType, entry.channelId, null)
        // The delay keeps the inline loader visible for INLINE_LOADER_DURATION; the flag is reset
        // only if activation returns without throwing.
        delay(INLINE_LOADER_DURATION)
        openingState.value = false
    }

}
