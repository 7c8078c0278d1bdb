/*
 * Invoking this callback records a mouse-generated Close action against the OnlineToolsPopup
 * counter when the online tools popup is dismissed.
 */
package components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OnlineToolCloseEvent(
  private val statisticsManager: StatisticsManager
) : () -> Unit {
  override fun invoke() {
    statisticsManager.event(
      Counters.UI.OnlineToolsPopup,
      EventAction.Close + EventGenerator.Mouse
    )
  }
}
