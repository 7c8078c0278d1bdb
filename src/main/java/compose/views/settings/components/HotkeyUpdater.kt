/*
 * Writes the chosen hotkey into the UI settings when update runs in a coroutine; a null hotkey is
 * written as it is.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class HotkeyUpdater(
        private val settingsManager: SettingsManager,
        private val selectedHotkey: String?
) {
    suspend fun update() {
        settingsManager.updateSettings { settingsTO ->
            settingsTO.ui.hotkey = selectedHotkey
        }
    }
}
