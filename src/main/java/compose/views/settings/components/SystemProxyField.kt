/*
 * Renders a form field whose input is the link to the system proxy settings, with padding adjusted
 * from the form defaults.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OSIntegrationManager
import compose.components.form.defaultFieldPaddings
import compose.components.form.Field
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class SystemProxyField(private val i18n: I18n, private val osIntegration: OSIntegrationManager) {
    @Composable operator fun invoke(scope: AnimatedVisibilityScope) {
        // Keeps the default start and end paddings, resolved for left-to-right layout, and sets
        // the top to 2 units and the bottom to 1. The input lambda passes its own receiver on as
        // the RowScope the link expects.
        Field(paddings = PaddingValues(defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr), 2.unit, defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr), 1.unit), input = { SystemProxySettingsLink(i18n, osIntegration)(this) });
    }
}
