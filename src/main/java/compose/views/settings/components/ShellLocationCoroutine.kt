/*
 * Suspends while the settings manager applies a ShellLocationUpdate, which writes the held
 * location into settings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class ShellLocationCoroutine(
    private val settingsManager: SettingsManager,
    private val newLocation: String
) {
    suspend fun invokeSuspend() {
        settingsManager.updateSettings(
            ShellLocationUpdate(newLocation)
        )
    }
}
