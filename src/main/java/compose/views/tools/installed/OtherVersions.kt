package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.localStatisticsManager
import components.layout.View
import components.layout.defaultViewContentPaddings
import compose.components.ToolVersionsGrid

@Suppress("DEPRECATION")
@Composable
fun OtherVersions(tool: ApplicationManagerModelRemoteEntryModel) = View(
    enabled = false,
    contentPadding = defaultViewContentPaddings.let {
        PaddingValues(
            start = 0.dp,
            top = it.calculateTopPadding(),
            end = 0.dp,
            bottom = it.calculateBottomPadding(),
        )
    },
) {
    val stats = localStatisticsManager.current
    ToolVersionsGrid(tool, OtherVersionsInstallEvent(stats))
}
