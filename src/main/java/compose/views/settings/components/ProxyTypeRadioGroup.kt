/*
 * Renders one radio button per ProxyType value, with proxyType checked. Each button is labelled by
 * its mapped description, or by defaultValue when the map has none. Changes go to a
 * ProxyTypeChangeHandler built on the settings manager.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType
import jewel.RadioButtonGroup
import jewel.RadioItem

internal class ProxyTypeRadioGroup(private val proxyType: ProxyType, private val proxyTypeDescriptions: Map<ProxyType, String>, private val defaultValue: String, private val settingsManager: SettingsManager) {
    @Composable operator fun invoke(scope: RowScope) {
        // Buttons follow ProxyType.values(), which is the enum's declaration order. A new change
        // handler is created on every composition.
        RadioButtonGroup<ProxyType>(ProxyType.values().map { RadioItem<ProxyType>(proxyTypeDescriptions.getOrDefault(it, defaultValue), it) }, proxyType, onCheckedChange = ProxyTypeChangeHandler(settingsManager));
    }
}
