package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import components.layout.View
import compose.views.tools.installed.components.ToolUpdateFooter
import navigation.Screen
import navigation.localNavigator

var sharedStrings: Array<String?>? = null

@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    idAndChannel: ApplicationIdAndChannel
) {

    val navigator = localNavigator.current
    val statisticsManager = localStatisticsManager.current
    val strings = sharedStrings

    val toolsState = localApplicationManager.current.state.collectAsState()
    val tool = (toolsState.value.local.find { localItem ->
        localItem.feedItem.applicationType == idAndChannel.applicationId && localItem.channelId == idAndChannel.channelId
    } ?: toolsState.value.manual.first { remoteItem ->
        remoteItem.feedItem.applicationType == idAndChannel.applicationId && remoteItem.channelId == idAndChannel.channelId
    })

    View(
        hasToolbar = tool.defaultUpdate != null,
        footer = {
            ToolUpdateFooter(
                tool,
                toolVersion.build != tool.defaultUpdate?.feedItem?.build,
                skip = {
                    statisticsManager.whatsNew(
                        EventAction.Skip,
                        EventGenerator.Mouse,
                        toolVersion
                    )
                    navigator.back()
                },
                update = {
                    statisticsManager.whatsNew(
                        EventAction.Update,
                        EventGenerator.Mouse,
                        toolVersion
                    )
                },
            )
        },
        boxContent = {
            compose.components.WhatsNew(toolVersion.whatsNew!!)
        }
    )

    // Only passes a new array on to Screen once one has been set here
    if (strings != null) {
        Screen.setSharedStrings(arrayOfNulls(4))
    }
}
