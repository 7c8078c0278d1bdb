/*
 * Shows the release notes for one build of an application, plus a footer for installing that build
 * unless it is already installed and idle. It collects the application manager's state, finds the
 * remote entry whose type matches the application id, and matches the local entry for the
 * requested build.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View

import compose.views.tools.available.components.ToolInstallFooter

@Composable
fun WhatsNew(toolVersion: ApplicationManagerModelRemoteFeedItem, applicationId: String) {
  val applicationManager = LocalApplicationManager.current
  val statisticsManager = LocalStatisticsManager.current
  val managerState = applicationManager.state.collectAsState()
  // first throws if no remote entry has this application type.
  val entry = managerState.value.remote.first { it.feedItem.applicationType == applicationId }
  val buildEntry = managerState.value.matchLocalEntry(entry, toolVersion.build)
  // Keyed on the build's progress, so the flag is recomputed whenever that progress changes; for
  // example, an installed build with null progress hides the footer.
  val isNotBusyOrInstalled = remember(buildEntry?.progress) {
    mutableStateOf(buildEntry?.progress == null && entry.installedBuilds.contains(toolVersion.build))
  }

  View(
    footerVisible = !isNotBusyOrInstalled.value,
    footerContent = @Composable {
      // The callback records the install as a mouse-generated event for this feed item.
      ToolInstallFooter(entry, toolVersion, false) {
        statisticsManager.whatsNew(EventAction.Install, EventGenerator.Mouse, toolVersion)
      }
    }
  ) {
    // Release notes are only shown when the feed item carries them
    toolVersion.whatsNew?.let { compose.components.WhatsNew(it) }
  }
}
