/*
 * Each call launches a GlobalScope coroutine that asks the settings manager to set ui.windowMode
 * to the given value; the caller does not wait for it.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class WindowModeChanged(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {
    override fun invoke(windowMode: Boolean) {
        GlobalScope.launch {
            settingsManager.updateSettings { currentSettings ->
                currentSettings.ui.windowMode = windowMode
            }
        }
    }
}
