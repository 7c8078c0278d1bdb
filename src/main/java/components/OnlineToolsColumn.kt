/*
 * Renders one OnlineTool composable per entry, in list order. An empty list renders nothing, and
 * the column scope is not used.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

class OnlineToolsColumn(private val onlineTools: List<ApplicationManagerModelLocalEntryModel>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (entry in onlineTools) {
            OnlineTool(entry)
        }
    }
}
