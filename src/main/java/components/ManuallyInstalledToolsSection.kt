/*
 * Renders one ManuallyInstalledTool per list entry, in list order, inside the caller's column. An
 * empty list draws nothing.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

class ManuallyInstalledToolsSection(
    private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,

    ) {

    @Composable
    fun ColumnScope.invoke() {
        for (entry in manuallyInstalledTools) {
            ManuallyInstalledTool(entry)
        }
    }
}
