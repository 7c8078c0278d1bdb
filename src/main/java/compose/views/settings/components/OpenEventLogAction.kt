/*
 * Action that asks the statistics manager to open the event log.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OpenEventLogAction(
    private val statisticsManager: StatisticsManager,
) : () -> Unit {

    override fun invoke() {
        // GlobalScope is not tied to the screen, so leaving the screen does not cancel the call.
        GlobalScope.launch { statisticsManager.openEventLog() }
    }
}
