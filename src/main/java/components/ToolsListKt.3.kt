package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import compose.jewel.shortcut
import compose.jewel.tooltip
import compose.navigation.updateSelectedTool
import jewel.Button
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun InstalledTool(entry: ApplicationManagerModelLocalEntryModel, draggable: Boolean, selected: Boolean, available: Boolean) {
    val applicationManager = localApplicationManager.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    val opening = remember { mutableStateOf(false) }

    Tool(
        title = entry.settings?.customName.ifNullOrEmpty(entry.feedItem.name),
        iconUrl = entry.feedItem.iconUrl,
        vendor = entry.feedItem.vendor,
        selected = selected,
        draggable = draggable,
        onClick = {
            if (entry.isInstalled) {
                opening.value = true
                statisticsManager.event(
                    Counters.UI.Tools,
                    EventAction.Launch + EventGenerator.Mouse + EventType.Installed
                )
                GlobalScope.launch {
                    applicationManager.installInstalledTool(entry, opening)
                }
            }
        },
        subtitle = { ToolDescription(entry, opening.value) },
        content = {
            Row(modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                var updateButtonModifier: Modifier = Modifier.padding(end = 0.5.unit)
                if (defaultUpdate != null && progress == null) {
                    val updateApplication: () -> Unit = { applicationManager.updateApplication(entry) }

                    updateButtonModifier =
                        if (selected) updateButtonModifier.shortcut(updateSelectedTool, "${defaultUpdate.feedItem.version}${rowStrings[7]}${defaultUpdate.feedItem.build})", updateApplication)
                        else updateButtonModifier.tooltip("${defaultUpdate.feedItem.version}${rowStrings[7]}${defaultUpdate.feedItem.build})")

                    Button(label = i18n.tr(rowStrings[0]), onClick = updateApplication, modifier = updateButtonModifier, primary = true)
                }
                InstalledToolMenu(entry, available)
            }
        }
    )
}

private val rowStrings = arrayOf(
    "",
    "",
    "oLY",
    "",
    "oLY",
    "",
    "oLY",
    "£",
    "oLY",
    ""
)
