/*
 * Follows the same path as ToggleShellScriptsCoroutine: suspends while the settings manager
 * applies a ShellScriptsEnabledUpdate with the given flag.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class ToggleShellScriptsSecondCoroutine(
    private val settingsManager: SettingsManager,
    private val enabled: Boolean
) {
    suspend fun invokeSuspend() {
        settingsManager.updateSettings(
            ShellScriptsEnabledUpdate(enabled)
        )
    }
}
