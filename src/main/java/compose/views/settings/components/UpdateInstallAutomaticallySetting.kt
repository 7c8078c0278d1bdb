package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

/**
 * Updates the automatic installation setting for updates.
 *
 * @param settingsManager Manager for updating settings
 * @param newValue True to enable automatic installation, false to disable
 */
internal suspend fun updateInstallAutomaticallySetting(
    settingsManager: SettingsManager,
    newValue: Boolean,
) {
    settingsManager.updateSettings { settings ->
        settings.update.installAutomatically = newValue
    }
}
