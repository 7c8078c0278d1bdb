/*
 * Click callback that records the given UI counter event through StatisticsManager, combining the
 * supplied event data with an EventData.Link whose type is one companion constant shared by every
 * instance.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class HomepageLinkClickEvent(
        private val statisticsManager: StatisticsManager,
        private val event: Counters.UI,
        private val openLinkEventData: EventData) : Function0<Unit> {
    override fun invoke() {
        statisticsManager.event(event, openLinkEventData + EventData.Link(linkType))

    }

    companion object {
        private val linkType = ""

    }
}
