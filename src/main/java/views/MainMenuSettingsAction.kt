/*
 * Records a mouse-opened settings statistics event, then navigates to the settings screen; because
 * invoke suspends, callers must run it from a coroutine.
 */
package views

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

class MainMenuSettingsAction(
  private val statisticsManager: StatisticsManager,
  private val navigator: Navigator
) {
  suspend operator fun invoke() {
    statisticsManager.event(Counters.UI.SelfSettings, EventAction.Open + EventGenerator.Mouse)
    navigator.navigate(Screen.Settings())
  }
}
