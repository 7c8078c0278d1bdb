/*
 * Adapts opening the operating system's proxy settings into a no-argument callback for click
 * handlers.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager

internal class OpenProxySettingsAction(private val osIntegration: OSIntegrationManager) : () -> Unit {
    operator override fun invoke() { osIntegration.openSystemProxySettings(); }
}
