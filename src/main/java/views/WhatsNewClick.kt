/*
 * Handles a click on the header's what's-new entry: logs the open event with the current version,
 * opens the screen for the feed item, then records its build as last shown in both the shared
 * state and persistent storage.
 */
package views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.Screen

class WhatsNewClick(
  private val statisticsManager: StatisticsManager,
  private val selfUpdates: UpdateInfo,
  private val navigator: Navigator,
  private val currentFeedItem: RemoteFeedItem,
  private val lastShownVersion: MutableState<String>,
  private val storageManager: StorageManager
) : () -> Unit {
  override operator fun invoke() {
    statisticsManager.whatsNew(EventAction.Open, EventGenerator.Mouse, selfUpdates.current, EventSource.Header)
    navigator.navigate(Screen.WhatsNewInCurrentApp(currentFeedItem))
    // Setting the in-memory state first lets the UI react at once, before the storage write below
    // finishes.
    lastShownVersion.value = currentFeedItem.build
    // GlobalScope keeps the write running even after the screen that made the click goes away.
    GlobalScope.launch {
      storageManager.update { storage -> storage.setLastShownWhatsNewVersion(currentFeedItem.build) }
    }
  }
}
