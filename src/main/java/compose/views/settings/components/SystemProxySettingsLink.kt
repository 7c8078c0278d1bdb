/*
 * A composable link whose label comes from i18n.tr and whose click opens the system proxy settings
 * through OpenProxySettingsAction.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class SystemProxySettingsLink(private val i18n: I18n, private val osIntegration: OSIntegrationManager) {
    @Composable operator fun invoke(scope: RowScope) {
        LinkButton(i18n.tr(""), OpenProxySettingsAction(osIntegration));
    }
}
