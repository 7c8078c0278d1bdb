/*
 * Hotkey handler that first logs a tab-switch statistics event marked as hotkey-generated, then
 * switches the navigator to the Tools tab, in that order.
 */
package views

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator

class SwitchToToolsTab(
  private val statisticsManager: StatisticsManager,
  private val navigator: Navigator
) : () -> Unit {
  override operator fun invoke() {
    statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch + EventGenerator.Hotkey)
    navigator.changeTab(Tab.Tools)
  }
}
