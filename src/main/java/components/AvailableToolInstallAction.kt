/*
 * Serves as a click handler for an available remote tool. When invoked, it first records an
 * install event in statistics and then starts installing the entry's build.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AvailableToolInstallAction(
    private val entry: ApplicationManagerModelRemoteEntryModel,
    private val statistics: StatisticsManager,
    private val applicationManager: ApplicationManager
) : () -> Unit {

    override fun invoke() {
        val applicationType = entry.feedItem.applicationType
        val build = entry.feedItem.build

        // The event names the trigger, tab, tool type and build, so the counter records exactly
        // what was installed and from where.
        val data = EventAction.Install + EventGenerator.Mouse + EventSource.ToolTab + EventData.Tool(applicationType) + EventData.Build(build)
        statistics.event(Counters.UI.AvailableTools, data)

        // The install runs in a coroutine, so invoke returns without waiting for it to finish.
        GlobalScope.launch {
            applicationManager.installApplication(applicationType, build)
        }
    }
}
