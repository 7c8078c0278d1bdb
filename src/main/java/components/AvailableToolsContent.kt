/*
 * Renders one AvailableTool composable for each entry of the list, in list order, as a column
 * body; the ColumnScope argument is not used.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

internal class AvailableToolsContent(
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override operator fun invoke(columnScope: ColumnScope) {
        availableTools.forEach {
            AvailableTool(it)
        }
    }

}
