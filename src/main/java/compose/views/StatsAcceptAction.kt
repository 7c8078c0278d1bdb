/*
 * Accepts the privacy policy in a background coroutine, stores the current statistics choice in
 * settings, and moves to the main screen.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.JBPrivacyPolicy
import com.jetbrains.toolbox.SettingsManager
import compose.navigation.Navigator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.Screen

internal class StatsAcceptAction(private val navigator: Navigator, private val jbPrivacyPolicy: JBPrivacyPolicy, private val settingsManager: SettingsManager, private val statsAllowed: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    GlobalScope.launch {
      jbPrivacyPolicy.accept(true)
      settingsManager.updateSettings { it.statistics.enabled = statsAllowed.value }
    }
    // Navigation does not wait for the coroutine, so the settings update may finish after the
    // screen changes.
    navigator.navigate(Screen.Main)
  }
}
