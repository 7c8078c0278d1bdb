/*
 * Action that forces an analytics dump at once, then shows a confirmation snackbar.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SendStatisticsAction(
    private val statisticsManager: StatisticsManager,
    private val snackbarManager: SnackbarManager,
) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch {
            // Both steps share one coroutine, so the snackbar appears only after the dump returns,
            // and if it throws, no snackbar is shown.
            statisticsManager.forcedDumpJBAnalytics()
            snackbarManager.showSnackbar(SnackbarInfo.statisticsWasSent())
        }
    }
}
