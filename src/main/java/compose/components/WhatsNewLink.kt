package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import navigation.Screen
import navigation.LocalNavigator

@Composable
fun WhatsNewInToolLink(tool: ApplicationManagerModelLocalEntryModel, sourceForFUS: EventSource, ignoreAvailableUpdate: Boolean = false, distinguishBuilds: Boolean = false) {
  val navigator = LocalNavigator.current
  val i18n = LocalI18n.current
  val manager = LocalStatisticsManager.current

  val installedFeedItem = tool.feedItem
  val updateFeedItem = (if (ignoreAvailableUpdate) null else tool.defaultUpdate?.feedItem)?.let { ApplicationManagerModelRemoteFeedItem.fromFeedItem(it) }
  val string = when {
    updateFeedItem == null -> i18n.tr(whatsNewLinkStrings[13])
    installedFeedItem.version == updateFeedItem.version && distinguishBuilds -> i18n.tra(whatsNewLinkStrings[8], whatsNewLinkStrings[6] to updateFeedItem.build)
    else -> i18n.tra(whatsNewLinkStrings[7], whatsNewLinkStrings[3] to updateFeedItem.version)
  }

  Link(
    text = string,
    style = MaterialTheme.typography.body2,
    onClick = {
      manager.whatsNew(EventAction.Open, EventGenerator.Mouse, updateFeedItem ?: installedFeedItem, sourceForFUS)
      navigator.navigate(Screen.WhatsNewInInstalledTool(updateFeedItem ?: installedFeedItem, ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId), tool.isDetected))
    }
  )
}

@Composable
fun WhatsNewInAppLink(availableUpdate: UpdateInfo) {
  val navigator = LocalNavigator.current
  val manager = LocalStatisticsManager.current
  val i18n = LocalI18n.current

  Link(
    text = i18n.tra(whatsNewLinkStrings[5], whatsNewLinkStrings[12] to availableUpdate.version),
    style = MaterialTheme.typography.body2,
    onClick = {
      manager.whatsNew(EventAction.Open, EventGenerator.Mouse, availableUpdate.version, EventSource.ToolboxSettings)
      navigator.navigate(Screen.WhatsNewInApp(availableUpdate))
    }
  )
}

private val whatsNewLinkStrings: Array<String> = Array(15) { "" }
