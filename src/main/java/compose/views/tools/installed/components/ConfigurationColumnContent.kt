/*
 * Renders an installed tool's configuration inside a column. It wraps a ConfigurationRowContent,
 * built from the same translator, OS integration and tool, in a DescriptionEntry, so the row's
 * open-path link appears as that entry's content.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

class ConfigurationColumnContent(
    private val i18n: I18n,
    private val osIntegration: OSIntegrationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        DescriptionEntry {
            // A fresh row object is built on each composition, which also rebuilds its labels.
            ConfigurationRowContent(i18n, osIntegration, tool).invoke(this)
        }
    }
}
