/*
 * Serves as a Boolean callback that asynchronously stores the channel history setting through the
 * settings manager.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ChannelHistoryToggle(val settingsManager: SettingsManager) : (Boolean) -> Unit {
  override fun invoke(invoke: Boolean) {
    GlobalScope.launch {
      settingsManager.updateSettings {
        // True is stored as 1 and false as 2, so only those two values are written.
        it.setChannelHistory(if (invoke){
          1
        } else {
          2
        })
      }
    }
  }

}
