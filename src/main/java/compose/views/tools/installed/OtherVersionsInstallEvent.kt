/*
 * Reports an install from the other-versions list as a statistics event. The grid calls the
 * instance with the chosen feed item and an event generator.
 */
package compose.views.tools.installed

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OtherVersionsInstallEvent(private val statisticsManager: StatisticsManager) : (RemoteFeedItem, EventGenerator) -> Unit {
    override fun invoke(item: RemoteFeedItem, gen: EventGenerator) {
        // Each call records one event under the InstalledTools counter. The action joins Install,
        // the item's type and build, the generator and the OtherVersions source with plus.
        statisticsManager.event(
            counter = Counters.UI.InstalledTools,
            action = EventAction.Install + EventData.Tool(item.applicationType) + EventData.Build(item.build) + gen + EventSource.OtherVersions,
        )
    }
}
