@file:Suppress("unused")
@file:JvmName("ToolsListKt")

package components

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.AppSettings
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import jewel.Dropdown
import jewel.DropdownItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen

// Ids of the installed tool menu entries, kept encoded and decoded on first use.
private val toolMenuActionIds: Array<String> by lazy {
    val ids = arrayOfNulls<String>(10)
    var count = 0
    var source = ""
    var length = source.length
    var chunkLength = 15
    var key = 8
    var index = -1
    var lastPass = false
    while (true) {
        index++
        ids[count++] = decodeToolMenuActionId(key, prepareToolMenuActionId(source.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < length) {
            chunkLength = source[index].code
            continue
        }
        if (lastPass) {
            break
        }
        source = ""
        length = source.length
        chunkLength = 4
        index = -1
        key = 18
        lastPass = true
    }
    @Suppress("UNCHECKED_CAST")
    (ids as Array<String>)
}

private fun prepareToolMenuActionId(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x77).toChar()
    }
    return chars
}

private fun decodeToolMenuActionId(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 125
            1 -> 46
            2 -> 25
            3 -> 22
            4 -> 67
            5 -> 41
            else -> 119
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
private fun InstalledToolMenu(entry: ApplicationManagerModelLocalEntryModel, available: Boolean) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val internal = AppSettings.current.internal
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val snackbarManager = LocalSnackbarManager.current
    val showInstalledBuild = internal.enabled && internal.showInstalledBuild
    val idle = entry.progress == null
    val items = ArrayList<DropdownItem>()
    if (entry.settingsModel.resharper != null) {
        items.add(DropdownItem(i18n.tr(stringTable[71]), stringTable[49]))
    }
    items.add(DropdownItem(i18n.tr(stringTable[18]), stringTable[72], entry.isInstalled))
    if (available) {
        items.add(DropdownItem(i18n.tr(stringTable[9]), stringTable[60]))
    }
    items.add(DropdownItem.Delimiter)
    val defaultUpdate = entry.defaultUpdate
    if (defaultUpdate != null) {
        if (entry.license.status == LicenseState.EXPIRED || entry.license.status == LicenseState.NO_LICENSE) {
            items.add(
                DropdownItem(
                    i18n.tra(stringTable[29], stringTable[68] to getToolVersion(defaultUpdate.feedItem, showInstalledBuild)),
                    stringTable[52],
                    idle,
                )
            )
        }
        items.add(
            DropdownItem(
                i18n.tra(stringTable[44], stringTable[0] to getToolVersion(defaultUpdate.feedItem, showInstalledBuild)),
                stringTable[50],
                idle,
            )
        )
    }
    val installRollback = entry.installRollback
    if (installRollback != null) {
        items.add(
            DropdownItem(
                i18n.tra(stringTable[38], stringTable[0] to getToolVersion(installRollback.feedItem, showInstalledBuild)),
                stringTable[2],
                idle,
            )
        )
    }
    val downgrade = entry.downgrade
    if (downgrade != null) {
        items.add(
            DropdownItem(
                i18n.tra(stringTable[47], stringTable[0] to getToolVersion(downgrade, showInstalledBuild)),
                stringTable[32],
                idle,
            )
        )
    }
    val skippedUpdate = entry.skippedUpdate
    if (skippedUpdate != null) {
        items.add(
            DropdownItem(
                i18n.tra(stringTable[46], stringTable[0] to getToolVersion(skippedUpdate.feedItem, showInstalledBuild)),
                stringTable[11],
                idle,
            )
        )
    }
    // The uninstall entry is drawn in the theme's error color.
    items.add(DropdownItem(stringTable[66], idle) {
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onError) {
            Text(i18n.tr(stringTable[66]))
        }
    })
    val event = Counters.UI.InstalledToolsPopup
    val eventData = EventGenerator.Mouse + EventData.ManuallyInstalled(false)
    val indication = MoreIconHoverIndication()
    Dropdown(
        items,
        { id: String ->
            when (id) {
                toolMenuActionIds[9] -> {
                    statisticsManager.event(Counters.UI.ToolSettings, EventAction.Open + EventGenerator.Mouse)
                    navigator.navigate(
                        Screen.InstalledToolSettings(ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId))
                    )
                }
                toolMenuActionIds[1] -> navigator.navigate(
                    Screen.ToolVersions(entry.feedItem.applicationType, entry.feedItem.name)
                )
                toolMenuActionIds[5] -> GlobalScope.launch { applicationManager.installUpdate(entry) }
                toolMenuActionIds[4] -> GlobalScope.launch { applicationManager.rollback(entry) }
                toolMenuActionIds[8] -> GlobalScope.launch { applicationManager.downgrade(entry) }
                toolMenuActionIds[3] -> GlobalScope.launch { applicationManager.installSkippedUpdate(entry) }
                toolMenuActionIds[7] -> GlobalScope.launch { applicationManager.repair(entry) }
                toolMenuActionIds[0] -> GlobalScope.launch { applicationManager.openInstallLocation(entry) }
                toolMenuActionIds[2] -> confirmAndUninstall(snackbarManager, applicationManager, entry)
            }
            SelectedItem.mapValueToEventData(id)?.let {
                statisticsManager.event(event, eventData + EventAction.Action + it)
            }
        },
        { statisticsManager.event(event, eventData + EventAction.Close) },
        { statisticsManager.event(event, eventData + EventAction.Open) },
        indication = indication,
    ) {
        MoreIcon()
    }
}
