/*
 * Checkbox callback that saves the show-installed-build choice by passing a
 * ShowInstalledBuildUpdate to the settings manager.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class InstalledBuildToggle(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        // The coroutine is fire-and-forget, so invoke returns before the setting is saved and
        // failures never reach the caller.
        GlobalScope.launch {
            settingsManager.updateSettings(ShowInstalledBuildUpdate(isChecked))
        }
    }
}
