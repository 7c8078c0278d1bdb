/*
 * Shows snackbars on a connected host state and suppresses a message while an identical one is
 * still pending. A mutex guards the list of pending texts. Each shown snackbar is removed from
 * that list afterwards. Its outcome is then reported as a notification statistic.
 */
package compose

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult

import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SnackbarManagerImpl(val statisticsManager: StatisticsManager) : SnackbarManager {
    /**
     * Set by connect, which must run before showSnackbar; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var connectedState: SnackbarHostState
    private val mutex = Mutex()
    /**
     * Texts of snackbars that are queued or on screen, used only for duplicate detection.
     */
    private val messages = mutableListOf<String>()

    fun connect(state: SnackbarHostState) {
        connectedState = state
    }

    /**
     * Returns true if the action was pressed and false if dismissed. It returns null for a
     * duplicate: while "Saved" is pending, a second "Saved" returns null at once.
     */
    override suspend fun showSnackbar(info: SnackbarInfo): Boolean? {
        mutex.withLock {
            if (messages.contains(info.legacyMessage)) return null

            messages.add(info.legacyMessage)
        }

        val result = try {
            connectedState.showSnackbar(
                info.legacyMessage,
                info.legacyActionLabel,
                when (info.duration) {
                    InAppNotificationDuration.Short -> SnackbarDuration.Short
                    InAppNotificationDuration.Long -> SnackbarDuration.Long
                    InAppNotificationDuration.Indefinite -> SnackbarDuration.Indefinite
                })
        } finally {
            // NonCancellable lets cleanup finish even when the caller is cancelled, so a cancelled
            // snackbar cannot block its text forever.
            withContext(NonCancellable) {
                mutex.withLock {
                    messages.remove(info.legacyMessage)
                }
            }
        }

        // Skipped if showSnackbar threw, because the exception leaves this method first.
        sendStatisticsIfRequired(result, info, EventGenerator.Mouse)

        return result == SnackbarResult.ActionPerformed
    }

    private fun sendStatisticsIfRequired(result: SnackbarResult, info: SnackbarInfo, eventGenerator: EventGenerator) {
        val eventAction = when (result) {
            SnackbarResult.ActionPerformed -> EventAction.Ok
            SnackbarResult.Dismissed -> EventAction.Cancel
        }
        // Events are sent only for snackbars that carry a notification type.
        info.notificationType?.let {
            statisticsManager.event(
                Counters.UI.Notifications,
                eventGenerator + eventAction + it
            )
        }
    }
}
