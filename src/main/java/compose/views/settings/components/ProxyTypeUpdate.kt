/*
 * A suspending step that asks SettingsManager to apply a ProxyTypeSettingsUpdate carrying the
 * selected type.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

internal suspend fun updateProxyType(settings: SettingsManager, selectedType: ProxyType) {
    settings.updateSettings(ProxyTypeSettingsUpdate(selectedType))
}
