package components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

// Reports that the online tools popup was opened with the mouse
internal class OnlineToolOpenEvent(
    private val statisticsManager: StatisticsManager
) : () -> Unit {
    override fun invoke() {
        statisticsManager.event(
            Counters.UI.OnlineToolsPopup,
            EventAction.Open + EventGenerator.Mouse
        )
    }
}
