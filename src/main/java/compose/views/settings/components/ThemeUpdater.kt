/*
 * Stores the selected theme in the UI settings: construct the updater with the theme, then call
 * update from a coroutine.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.Theme

class ThemeUpdater(
        private val settingsManager: SettingsManager,
        private val selectedTheme: Theme
) {
    suspend fun update() {
        settingsManager.updateSettings { settingsTO ->
            settingsTO.ui.theme = selectedTheme
        }
    }
}
