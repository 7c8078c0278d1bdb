/*
 * Click callback with no arguments that records the given UI counter event through
 * StatisticsManager, sending the supplied link event data combined with an EventData.Link built
 * from the additional link's type.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.manager.StatisticsManager

internal class AdditionalLinkClickEvent(
        private val statisticsManager: StatisticsManager,
        private val event: Counters.UI,
        private val openLinkEventData: EventData,
        private val additionalLink: ApplicationManagerModelAdditionalLink
) : Function0<Unit> {
    override fun invoke() {
        statisticsManager.event(event, openLinkEventData + EventData.Link(additionalLink.type));
    }
}
