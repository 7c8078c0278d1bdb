/*
 * Checkbox callback that stores whether manually installed builds are shown, by writing the flag
 * into the internal settings section.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ManuallyInstalledBuildToggle(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        GlobalScope.launch {
            // The lambda changes the settings object it is given, unlike the value-based update
            // that InstalledBuildToggle uses.
            settingsManager.updateSettings { settings ->
                settings.internal.showManuallyInstalledBuild = isChecked
            }
        }
    }
}
