package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

/**
 * Updates the autostart setting.
 *
 * @param settingsManager Manager for updating settings
 * @param autostart True to enable autostart, false to disable
 */
internal suspend fun updateAutostartSetting(
    settingsManager: SettingsManager,
    autostart: Boolean,
) {
    settingsManager.updateSettings { currentSettings ->
        currentSettings.autostart = autostart
    }
}
