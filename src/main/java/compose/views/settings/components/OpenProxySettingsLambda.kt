package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager

internal class OpenProxySettingsLambda(private val osIntegration: OSIntegrationManager) : kotlin.Function0<kotlin.Unit> {
    operator override fun invoke() { osIntegration.openSystemProxySettings(); }
}
