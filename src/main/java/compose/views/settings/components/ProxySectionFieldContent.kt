/*
 * Shows the proxy configuration URL in a form input and saves every edit back to the settings.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field

import jewel.Input

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

@Composable
internal fun ProxySectionFieldContent(
    settingsManager: SettingsManager,
    settings: SelfSettings,
    i18n: I18n
) {
    Field {
        // Each change launches a separate GlobalScope coroutine, so saves outlive this composable
        // and are not cancelled when it leaves composition.
        Input(
            value = settings.proxy.configurationUrl,
            onValueChange = { newUrl -> GlobalScope.launch { settingsManager.updateSettings { it.proxy.configurationUrl = newUrl } } },
            placeholder = i18n.tr(""))
    }
}
