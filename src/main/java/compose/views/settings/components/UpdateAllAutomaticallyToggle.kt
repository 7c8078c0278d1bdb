/*
 * Serves as a Boolean callback that asynchronously writes its argument to the tools'
 * update-all-automatically setting.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UpdateAllAutomaticallyToggle(val settingsManager: SettingsManager) : (Boolean) -> Unit {
  override fun invoke(invoke: Boolean) {
    // Launched in GlobalScope, so invoke returns before the update finishes, and the work is not
    // tied to any caller's scope.
    GlobalScope.launch {
      settingsManager.updateSettings {
        it.tools.updateAllAutomatically = invoke
      }
    }
  }

}
