/*
 * Shows a tool's version grid inside a View that keeps the default top and bottom padding but
 * drops side padding to zero. Installs started from the grid are reported through
 * OtherVersionsInstallEvent, built with the current statistics manager.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import components.layout.DefaultViewContentPaddings
import compose.components.ToolVersionsGrid

@Suppress("DEPRECATION")
@Composable
fun OtherVersions(tool: ApplicationManagerModelRemoteEntryModel) = View(
    contentPaddings = DefaultViewContentPaddings.let {
        // Side padding is zero so the grid reaches the view's edges, while the top and bottom
        // values are taken from DefaultViewContentPaddings.
        PaddingValues(
            start = 0.dp,
            top = it.calculateTopPadding(),
            end = 0.dp,
            bottom = it.calculateBottomPadding(),
        )
    },
) {
    // The statistics manager comes from a composition local.
    val stats = LocalStatisticsManager.current
    ToolVersionsGrid(tool, OtherVersionsInstallEvent(stats))
}
