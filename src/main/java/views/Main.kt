package views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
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
import compose.navigation.checkForUpdates
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import jewel.DropdownItem
import jewel.Dropdown
import jewel.unit
import jewel.Icon as JewelIcon
import jewel.icons.Icon
import jewel.icons.icon.externalLink
import jewel.icons.icon.settings
import navigation.LocalNavigator
import kotlinx.coroutines.launch

private var flowState: Int = 0

private val strings: Array<String> = arrayOf()

private val settingsItemStrings: Array<String> = arrayOf()

private val updatesItemStrings: Array<String> = arrayOf()

private val externalLinkItemStrings: Array<String> = arrayOf()

private val quitItemStrings: Array<String> = arrayOf()

private val menuClickStrings: Array<String> = arrayOf()

private val menuIconStrings: Array<String> = arrayOf()

@Composable
fun MainMenu() {
    val localScope = rememberCoroutineScope()
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val uriHandler = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val unit = 3.unit
    Dropdown(
        menuItems = listOf(DropdownItem(strings[1]) {
            MenuItemWithHotkey(
                i18n.tr(settingsItemStrings[2]),
                navigateToSettings
            )
        }, DropdownItem(strings[24]) {
            MenuItemWithHotkey(i18n.tr(updatesItemStrings[0]),
                checkForUpdates)
        }, DropdownItem.delimiter, DropdownItem(strings[19]) {
            Text(i18n.tr(externalLinkItemStrings[2]))
            Spacer(Modifier.width(0.25.unit))
            Icon(Icon.externalLink, externalLinkItemStrings[1], Modifier.size(2.unit))
        }, DropdownItem(strings[6]) {
            MenuItemWithHotkey(i18n.tr(quitItemStrings[0]),
                quitApp)
        }),
        onItemClick = {
            when (it) {
                menuClickStrings[6] -> localScope.launch { navigator.navigateToSettings(statisticsManager) }
                menuClickStrings[5] -> localScope.launch { applicationManager.checkForUpdates() }
                menuClickStrings[4] -> {
                    statisticsManager.event(UI.ToolsOpenWebsite, Open + Mouse
                        + EventData.Tool(menuClickStrings[1]) + EventData.Link(menuClickStrings[3]))
                    localScope.launch { uriHandler.open(menuClickStrings[3]) }
                }
                menuClickStrings[2] -> localScope.launch { }
            }
        },
        indication = rememberRipple(false, unit / 2),
        content = {
            JewelIcon(Icon.settings, i18n.tra(menuIconStrings[2], menuIconStrings[0] to menuIconStrings[1]),
                2.25.unit, 3.unit)
        })
}
