/*
 * Suspends while the settings manager applies a ShellScriptsEnabledUpdate, which stores the chosen
 * on or off state for shell scripts.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class ToggleShellScriptsCoroutine(
    private val settingsManager: SettingsManager,
    private val newValue: Boolean
) {
    suspend fun invokeSuspend() {
        settingsManager.updateSettings(
            ShellScriptsEnabledUpdate(newValue)
        )
    }
}
