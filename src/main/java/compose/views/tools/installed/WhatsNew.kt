/*
 * Shows the release notes of one tool build, with an update footer when the tool has a default
 * update. It reads the application manager's state and finds the tool by application id and
 * channel, searching local items first and then manual ones. If neither matches, it renders
 * nothing.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.views.tools.installed.components.ToolUpdateFooter
import navigation.Screen
import navigation.LocalNavigator

var sharedStrings: Array<String?>? = null

/**
 * toolVersion.whatsNew must be non-null, because the content asserts it with a non-null check.
 */
@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    idAndChannel: ApplicationIdAndChannel
) {

    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val strings = sharedStrings

    // Collecting the state as Compose state makes the screen recompose whenever the manager's
    // state changes, so the tool lookup runs again.
    val toolsState = LocalApplicationManager.current.state.collectAsState()
    val tool = (toolsState.value.local.find { localItem ->
        localItem.feedItem.applicationType == idAndChannel.applicationId && localItem.channelId == idAndChannel.channelId
    } ?: toolsState.value.manual.firstOrNull { remoteItem ->
        remoteItem.feedItem.applicationType == idAndChannel.applicationId && remoteItem.channelId == idAndChannel.channelId
    }) ?: return // the tool is gone: the navigation goes back

    // The second footer argument is true when the viewed build differs from the default update's
    // build, or when there is no default update.
    View(
        footerVisible = tool.defaultUpdate != null,
        footerContent = {
            ToolUpdateFooter(
                tool,
                toolVersion.build != tool.defaultUpdate?.feedItem?.build,
                onSkipping = {
                    statisticsManager.whatsNew(
                        EventAction.Skip,
                        EventGenerator.Mouse,
                        toolVersion
                    )
                    navigator.back()
                },
                onUpdating = {
                    statisticsManager.whatsNew(
                        EventAction.Update,
                        EventGenerator.Mouse,
                        toolVersion
                    )
                },
            )
        },
        content = {
            compose.components.WhatsNew(toolVersion.whatsNew!!)
        }
    )
}
