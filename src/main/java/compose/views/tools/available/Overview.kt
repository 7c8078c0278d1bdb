/*
 * Shows the overview of a tool offered for installation, using the application manager's state to
 * find a matching local entry and whether it is installing. The selected tab is saved across
 * recreation, the page is laid out by View with an install footer, and the body comes from
 * OverviewContent. Clicking install records an analytics event.
 */
package compose.views.tools.available

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.components.POSITIONS
import compose.components.ToolVersionsGrid
import compose.views.tools.available.components.ToolInstallFooter
import compose.views.tools.available.components.ToolOverview
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

/**
 * Overview pane of an available tool with an install footer and a list of other versions.
 */
@Composable
fun Overview(
    tool: ApplicationManagerModelRemoteEntryModel
) {
    val statisticsManager = LocalStatisticsManager.current

    val i18n = LocalI18n.current
    // the selected tab is kept per tool type and name
    val selectedTab = rememberSaveable("${tool.feedItem.applicationType}-${tool.feedItem.name}") {
        // A tool with no saved state starts on the left tab.
        mutableStateOf(POSITIONS.LEFT)
    }
    val applicationManager = LocalApplicationManager.current

    // Collecting the state makes this composable recompose whenever the manager emits a new state.
    val manager = applicationManager.state.collectAsState().value

    // This is null when no local entry matches the tool, and then isInstalling is false.
    val entry = manager.matchLocalEntry(tool)
    val isInstalling = entry?.progress != null

    //automatically recalculate if installing state or version list change
    val versions =
        remember(entry?.progress, if (tool.isOnline) tool.installedBuilds.size else -1) {
            // The value is true only when nothing is installing and the feed build is already
            // installed. An offline tool keys on the constant -1, so changes to its build count
            // never trigger a recalculation.
            val version = tool.feedItem.build
            mutableStateOf(!isInstalling && version in tool.installedBuilds)
        }

    // The content has no padding and does not scroll. The value returned by OverviewContent is
    // invoked at once to draw the body.
    View(
        footerContent = {
            ToolInstallFooter(tool) {
                // Each install click logs the tool's application type and feed build, with mouse
                // as the generator and the tool overview as the source.
                statisticsManager.event(
                    Counters.UI.AvailableTools,
                    EventAction.Install +
                            EventGenerator.Mouse +
                            EventSource.ToolOverview +
                            EventData.Tool(tool.feedItem.applicationType) +
                            EventData.Build(tool.feedItem.build)
                )
            }
        },
        contentPaddings = PaddingValues(0.unit),
        contentScrollable = false,
        content = {
            OverviewContent(tool, i18n, selectedTab, statisticsManager, Counters.UI.AvailableTools)()
        }
    )
}
