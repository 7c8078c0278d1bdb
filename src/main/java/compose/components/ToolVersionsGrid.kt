/*
 * Lists a remote tool's versions, one row each: a link to that version's what's-new screen, its
 * build, and a one-item dropdown that installs it. Choosing install first reports the choice
 * through onInstall with EventGenerator.Mouse, then runs InstallVersionAction in GlobalScope, so
 * the install keeps going after the grid leaves composition.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import compose.components.decorations.SecondaryText
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Icon
import jewel.Label
import jewel.icons.icon.download
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen
import jewel.icons.Icon as Icons

val MENU_IMAGE_BOX_SIZE: Dp = 3.unit

// One row per available version: its version links to its what's new, its menu installs it
@Composable
fun ToolVersionsGrid(
    tool: ApplicationManagerModelRemoteEntryModel,
    onInstall: (RemoteFeedItem, EventGenerator) -> Unit = ToolVersionsEventHandler(),
) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        tool.versions.forEach { version ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 2.unit, vertical = 0.5.unit),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Converts the version into a feed item and passes the parent tool's application
                // type along to the screen.
                Link(version.version, onClick = {
                    navigator.navigate(Screen.WhatsNewInAvailableTool(ApplicationManagerModelRemoteFeedItem.fromFeedItem(version), tool.feedItem.applicationType))
                })
                // The weighted spacer pushes the build and the menu to the row's end.
                Spacer(Modifier.weight(1f))
                SecondaryText(version.build)
                Spacer(Modifier.width(1.unit))
                Dropdown(
                    items = listOf(DropdownItem(version) {
                        Icon(Icons.download, null, 2.unit)
                        Label(version.presentableFullNameAndVersionAndBuild)
                    }),
                    onItemClick = { item ->
                        onInstall(item, EventGenerator.Mouse)
                        GlobalScope.launch(block = InstallVersionAction(applicationManager, item))
                    },
                    anchor = moreMenuIcon,
                )
            }
        }
    }
}
