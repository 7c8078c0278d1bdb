package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localSnackbarManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.appSettings
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.jewel.tooltip
import jewel.Button
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Encoded label table used by the action row
private val LABELS: Array<String> by lazy { decodeLabels() }

@Composable
fun ManuallyInstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
) {
    val applicationManager = localApplicationManager.current
    val snackbarManager = localSnackbarManager.current
    val osIntegration = localOsIntegration.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val isInternal = appSettings.current.internal
    val toolName = entry.feedItem.name
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    val isInstalled = entry.isInstalled
    val promoteUninstall = entry.promoteUninstall
    val canBeUninstalled = entry.canBeUninstalled
    var opening by remember { mutableStateOf(false) }
    val vendor = entry.feedItem.vendor

    Tool(
        name = toolName,
        icon = entry.feedItem.iconUrl,
        vendor = vendor,
        action = {
            if (entry.isInstalled) {
                opening = true
                GlobalScope.launch {
                    runInstalledToolAction(statisticsManager, applicationManager, entry, { opening = it })
                }
            }
        },
        description = {
            ToolDescription(entry, opening)
        },
        actionRow = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (progress == null) {
                    if (defaultUpdate != null) {
                        Button(
                            text = i18n.tr(LABELS[24]),
                            onClick = {
                                runToolUpdate(applicationManager, entry)
                            },
                            modifier = Modifier.padding(end = 0.5.unit).tooltip(defaultUpdate.feedItem.version.toString() + LABELS[11] + defaultUpdate.feedItem.build + ')'),
                            primary = true
                        )
                    } else if (promoteUninstall) {
                        Button(
                            text = i18n.tr(LABELS[7]),
                            onClick = {
                                runToolUninstall(snackbarManager, applicationManager, entry)
                            },
                            modifier = Modifier.padding(end = 0.5.unit),
                            danger = true
                        )
                    }
                }
                if (isInstalled) {
                    val dropDownItems = mutableListOf<DropdownItem>()
                    var description = i18n.tra(LABELS[17], LABELS[6] to toolName)
                    if (defaultUpdate != null) {
                        description = "$description ${i18n.tra(LABELS[9], LABELS[14] to LABELS[10])}"
                    }
                    if (promoteUninstall) {
                        description = "$description ${i18n.tra(LABELS[4], LABELS[13] to LABELS[20])}"
                    }
                    dropDownItems.add(
                        DropdownItem("", false) {
                            composableText(i18n, description)
                        }
                    )
                    dropDownItems.add(DropdownItem.delimiter)
                    if (!promoteUninstall && defaultUpdate != null) {
                        dropDownItems.add(
                            DropdownItem(
                                i18n.tr(LABELS[12]),
                                LABELS[8],
                                progress == null,
                            )
                        )
                    }
                    dropDownItems.add(
                        DropdownItem(
                            i18n.tra(LABELS[26], LABELS[1] to osIntegration.fileManagerName),
                            LABELS[21],
                        )
                    )
                    if (canBeUninstalled) {
                        if (!promoteUninstall) {
                            dropDownItems.add(
                                DropdownItem(LABELS[18], progress == null) {
                                    composableText(i18n)
                                }
                            )
                        }
                    } else {
                        dropDownItems.add(DropdownItem.delimiter)
                        dropDownItems.add(
                            DropdownItem(
                                i18n.tra(LABELS[5], LABELS[13] to LABELS[20], LABELS[19] to toolName),
                                "",
                                false,
                            )
                        )
                    }
                    val counter = Counters.UI.InstalledToolsPopup
                    val eventBase = EventGenerator.Mouse + EventData.ManuallyInstalled(true)
                    Dropdown(
                        items = dropDownItems.toList(),
                        actionHandler = { action ->
                            runDropdownAction(
                                action = action,
                                snackbarManager = snackbarManager,
                                applicationManager = applicationManager,
                                tool = entry,
                                osIntegration = osIntegration,
                                statisticsManager = statisticsManager,
                                counter = counter,
                                eventBase = eventBase,
                            )
                        },
                        openHandler = {
                            runDropdownOpen(
                                statisticsManager = statisticsManager,
                                counter = counter,
                                eventBase = eventBase,
                            )
                        },
                        cancelHandler = {
                            runDropdownDismiss(
                                statisticsManager = statisticsManager,
                                counter = counter,
                                eventBase = eventBase,
                            )
                        },
                        indication = MoreIconHoverIndication(),
                    ) {
                        MoreIcon()
                    }
                }
            }
        }
    )
}

// The table is packed in two segments, each with its own key; every entry is preceded by its length
private fun decodeLabels(): Array<String> {
    val labels = ArrayList<String>(28)
    decodeLabelSegment("", '@'.code, 84, labels)
    decodeLabelSegment("", '\u0017'.code, 9, labels)
    return labels.toTypedArray()
}

private fun decodeLabelSegment(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var length = firstLength
    var start = 0
    while (true) {
        into.add(decodeLabel(key, labelChars(packed.substring(start, start + length))))
        start += length
        if (start >= packed.length) {
            return
        }
        length = packed[start].code
        start++
    }
}

private fun labelChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x11).toChar()
    }
    return chars
}

private fun decodeLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 67
            1 -> 108
            2 -> 86
            3 -> 7
            4 -> 60
            5 -> 76
            else -> 17
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
