/*
 * Records an update-all statistics event and then runs the supplied update callback.
 */
package components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class UpdateAllAction(
    private val statisticsManager: StatisticsManager,
    private val updateAllApplications: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // The event is counted before the update runs and is tagged as generated by the mouse.
        statisticsManager.event(Counters.UI.Tools, EventAction.UpdateAll + EventGenerator.Mouse)
        updateAllApplications()
    }

}
