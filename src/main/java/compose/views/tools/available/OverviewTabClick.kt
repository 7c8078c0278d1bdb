/*
 * Handles a tab click by storing the clicked position in the shared selectedTab state, then
 * reporting an open event built from the click's generator and the matching tab.
 */
package compose.views.tools.available

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.POSITIONS

@Suppress("RedundantVisibilityModifier")
internal class OverviewTabClick(
    private val statisticsManager: StatisticsManager,
    private val event: Counters.UI,
    private val selectedTab: MutableState<POSITIONS>
) : (POSITIONS, EventGenerator) -> Unit {

    override fun invoke(position: POSITIONS, generator: EventGenerator) {
        selectedTab.value = position
        // Any position other than LEFT is reported as Versions; the value is read back after the
        // write, so it matches what was stored.
        val tab = if (selectedTab.value == POSITIONS.LEFT) Tab.Overview else Tab.Versions

        statisticsManager.event(
            this@OverviewTabClick.event, EventAction.Open + generator + tab
        )
    }
}
