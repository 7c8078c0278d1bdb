/*
 * Builds the main menu and the authentication warning popup, both on the shared Dropdown
 * component. MainMenu lists four items with a delimiter. Its click dispatcher compares the clicked
 * key against menuClickStrings entries to navigate to settings, check for updates, open a website
 * after sending a statistics event, or exit. Each of those actions is launched in a coroutine tied
 * to the composition. AuthenticationWarning shows a message with a log-in link and starts log-in
 * from either the link or a click on the item. The file-level arrays are read only by index.
 */
package views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventAction.Open
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator.Mouse
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.navigation.CheckForUpdates
import compose.navigation.NavigateToSettings
import compose.navigation.QuitApp
import jewel.DropdownItem
import jewel.Dropdown
import jewel.unit
import jewel.Icon as JewelIcon
import jewel.icons.Icon
import jewel.icons.icon.externalLink
import jewel.icons.icon.settings
import navigation.LocalNavigator
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import com.jetbrains.toolbox.demo.LocalAccountManager
import compose.components.Link
import kotlinx.coroutines.GlobalScope
import unnamed.jba

private var flowState: Int = 0

/**
 * Read only by index in this file, so each size bounds the indexes used; for example, strings[24]
 * is the last valid slot.
 */
private val strings: Array<String> = Array(25) { "" }

private val settingsItemStrings: Array<String> = Array(3) { "" }

private val updatesItemStrings: Array<String> = Array(1) { "" }

private val externalLinkItemStrings: Array<String> = Array(3) { "" }

private val quitItemStrings: Array<String> = Array(1) { "" }

/**
 * onItemClick compares the clicked key against entries 6, 5, 4 and 2, while entries 1 and 3 feed
 * the website statistics event.
 */
private val menuClickStrings: Array<String> = Array(7) { "" }

private val menuIconStrings: Array<String> = Array(3) { "" }

@Composable
fun MainMenu() {
    // This scope is cancelled when MainMenu leaves the composition, and item actions launched in
    // it stop with it.
    val localScope = rememberCoroutineScope()
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    // The OS-integration provider is what the open-URL action receives as its handler.
    val uriHandler = LocalOsIntegration.current
    val i18n = LocalI18n.current
    // 3.unit is 24 dp; half of it, 12 dp, becomes the radius of the anchor's unbounded ripple.
    val unit = 3.unit
    // The anchor is the settings icon, given sizes 2.25.unit (18 dp) and 3.unit (24 dp). Its text
    // comes from i18n.tra with one key-value pair.
    Dropdown(
        items = listOf(DropdownItem(strings[1]) {
            MenuItemWithHotkey(
                i18n.tr(settingsItemStrings[2]),
                NavigateToSettings
            )
        }, DropdownItem(strings[24]) {
            MenuItemWithHotkey(i18n.tr(updatesItemStrings[0]),
                CheckForUpdates)
        }, DropdownItem.delimiter, DropdownItem(strings[19]) {
            Text(i18n.tr(externalLinkItemStrings[2]))
            // Leaves 2 dp between the text and the external-link icon, which is 2.unit or 16 dp
            // square.
            Spacer(Modifier.width(0.25.unit))
            Icon(Icon.externalLink, externalLinkItemStrings[1], Modifier.size(2.unit))
        }, DropdownItem(strings[6]) {
            MenuItemWithHotkey(i18n.tr(quitItemStrings[0]),
                QuitApp)
        }),
        onItemClick = {
            when (it) {
                // The navigation and the update check run in localScope, so they are cancelled if
                // the menu leaves the composition.
                menuClickStrings[6] -> localScope.launch { navigator.navigateToSettings(statisticsManager) }
                menuClickStrings[5] -> localScope.launch { applicationManager.checkForUpdates() }
                menuClickStrings[4] -> {
                    // The statistics event is sent synchronously, before the URL action is
                    // launched.
                    statisticsManager.event(UI.ToolsOpenWebsite, Open + Mouse
                        + EventData.Tool(menuClickStrings[1]) + EventData.Link(menuClickStrings[3]))
                    // MainMenuOpenUrlAction is built with the URI handler, then invoked with the
                    // launched coroutine's scope as its argument.
                    localScope.launch { MainMenuOpenUrlAction(uriHandler)(this) }
                }
                // The exit action is likewise built, then invoked with the coroutine's scope.
                menuClickStrings[2] -> localScope.launch { MainMenuExitAction()(this) }
            }
        },
        anchorIndication = ripple(false, unit / 2),
        anchor = {
            JewelIcon(Icon.settings, i18n.tra(menuIconStrings[2], menuIconStrings[0] to menuIconStrings[1]),
                2.25.unit, 3.unit)
        })
}

/**
 * Shows a warning dropdown with one item: a message line above a row holding a text, a log-in link
 * and another text.
 */
@Composable
internal fun AuthenticationWarning() {
    val accountManager = LocalAccountManager.current
    val jba = accountManager.jba
    // Launched in GlobalScope, so log-in keeps running after this composable leaves the
    // composition. Each call starts a new coroutine.
    val logIn = { GlobalScope.launch { AuthenticationWarningLogIn(jba)(this) } }
    // The same state object goes to both Dropdown and the link's handler, so both work on one
    // expanded flag.
    var expandedState = remember { mutableStateOf(false) }
    // A click on the item closes the popup before calling logIn, and the link's handler receives
    // the same flag and the same logIn lambda.
    Dropdown(
        items = listOf(
            DropdownItem("") {
                Column {
                    Text(strings[9])
                    // 0.5.unit puts 4 dp between the message and the row, and the row's children
                    // are centred vertically.
                    Row(Modifier.padding(top = 0.5.unit), verticalAlignment = Alignment.CenterVertically) {
                        Text(strings[6])
                        Link(
                            strings[2],
                            onClick = DismissAndLogIn(expandedState, logIn)
                        )
                        Text(strings[5])

                    }
                }
            }
        ),
        onItemClick = {
            expandedState.value = false
            logIn()
        }, expandedState = expandedState,
        anchor = AuthenticationWarningIcon.content
    )
}
