/*
 * Suspends while the settings manager stores a new proxy host value.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal suspend fun ProxySectionHostUpdate(settingsManager: SettingsManager, newHost: String) {
    settingsManager.updateSettings { it.proxy.host = newHost }
}
