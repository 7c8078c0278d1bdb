package views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.svgResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.i18n.tra
import components.ProjectsList
import components.ToolsList
import components.layout.ViewTopSpacer
import compose.AppSettings
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.decorations.FadeInOut
import compose.components.decorations.focusableOnClick
import compose.jewel.shortcut
import compose.jewel.tooltip
import compose.navigation.ChangeTabToProjects
import compose.navigation.ChangeTabToTools
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.gift
import jewel.unit
import navigation.LocalNavigator
import navigation.getTitle
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HEADER_BACKGROUND

// Encoded string table of this file.
private val strings: Array<String> = decodeStringTable()

private val HEADER_PATTERN = intArrayOf(86, 6, 61, 18, 115, 36, 79)
private val SEARCH_PATTERN = intArrayOf(1, 17, 57, 37, 74, 96, 54)

// Strings of the header bar, stored in two encoded segments; the second segment uses its own key.
private val headerStrings: Array<String> = run {
    val table = arrayOfNulls<String>(15)
    var count = 0
    var encoded = ""
    var length = encoded.length
    var segmentLength = 24
    var offset = -1
    var key = 79
    var lastSegment = false
    while (true) {
        offset++
        table[count++] = unmask(
            key,
            maskSingleChar(encoded.substring(offset, offset + segmentLength), 0x4f),
            HEADER_PATTERN
        )
        offset += segmentLength
        if (offset < length) {
            segmentLength = encoded[offset].code
        } else if (lastSegment) {
            break
        } else {
            encoded = ""
            length = encoded.length
            segmentLength = 7
            offset = -1
            key = 65
            lastSegment = true
        }
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

// Strings of the search input.
private val searchStrings: Array<String> = run {
    val table = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    val length = encoded.length
    var segmentLength = 11
    var offset = -1
    while (true) {
        offset++
        table[count++] = unmask(
            111,
            maskSingleChar(encoded.substring(offset, offset + segmentLength), 0x36),
            SEARCH_PATTERN
        )
        offset += segmentLength
        if (offset >= length) {
            break
        }
        segmentLength = encoded[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

// A single-character string is additionally masked before decoding.
private fun maskSingleChar(text: String, mask: Int): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

// XORs every character with the key combined with the repeating seven-value pattern.
private fun unmask(key: Int, chars: CharArray, pattern: IntArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor pattern[index % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun Main(model: ModelJson, selfUpdates: UpdateInfo) {
    val projectsManager = LocalProjectsManager.current
    val updateManager = LocalUpdateManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val appSettings = AppSettings.current
    val i18n = LocalI18n.current
    val checkForUpdatesState = remember { mutableStateOf(false) }

    LocalApplicationManager.current.onCheckingForUpdates(remember<suspend (Unit) -> Unit>(checkForUpdatesState) {
        { checkForUpdatesState.value = true }
    })
    LocalApplicationManager.current.onCheckedForUpdates(remember<suspend (Unit) -> Unit>(checkForUpdatesState) {
        { checkForUpdatesState.value = false }
    })

    Column(modifier = Modifier.focusableOnClick()) {
        ViewTopSpacer(appSettings.ui.windowMode)
        TopAppBar(
            modifier = Modifier.height(6.unit),
            backgroundColor = HEADER_BACKGROUND,
            contentColor = Color.White,
            elevation = 0.unit,
            contentPadding = PaddingValues(bottom = APP_VERTICAL_PADDING),
        ) {
            Row(
                modifier = Modifier.padding(start = APP_HORIZONTAL_PADDING),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    svgResource(headerStrings[7]),
                    headerStrings[13],
                    Modifier.size(110.dp, Dp.Unspecified)
                )
            }
            Row(
                modifier = Modifier.fillMaxHeight().padding(end = APP_HORIZONTAL_PADDING).weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(contentAlignment = Alignment.CenterEnd) {
                    FadeInOut(checkForUpdatesState.value) {
                        CheckingForUpdates(i18n)
                    }
                    FadeInOut(!checkForUpdatesState.value && selfUpdates.updateRunning) {
                        UpdateRunning(i18n)
                    }
                    FadeInOut(
                        !checkForUpdatesState.value && !selfUpdates.updateRunning && selfUpdates.updateAvailable
                    ) {
                        UpdateAvailable(updateManager, i18n, selfUpdates)
                    }
                }
                if (LocalAccountManager.current.accounts.collectAsState().value.any { !it.active }) {
                    Spacer(Modifier.width(1.unit))
                    AuthenticationWarning()
                }
                val storageManager = LocalStorageManager.current
                val lastShownVersion = rememberSaveable {
                    mutableStateOf(storageManager.lastShownWhatsNewVersion)
                }
                val currentFeedItem = selfUpdates.currentFeedItem
                if (shouldShowWhatsNewIcon(selfUpdates, currentFeedItem, lastShownVersion.value) &&
                    currentFeedItem != null
                ) {
                    Spacer(Modifier.width(1.unit))
                    val tooltip = i18n.tra(headerStrings[5], headerStrings[14] to currentFeedItem.version)
                    IconButton(
                        Icon.gift,
                        2.25.unit,
                        3.unit,
                        tooltip,
                        {
                            lastShownVersion.value = currentFeedItem.version
                            storageManager.lastShownWhatsNewVersion = currentFeedItem.version
                            navigator.openWhatsNew(currentFeedItem, selfUpdates)
                            statisticsManager.event(Counters.UI.WhatsNew, EventAction.Click)
                        },
                        Modifier.tooltip(tooltip)
                    )
                }
                Spacer(Modifier.width(1.unit))
                MainMenu()
            }
        }
        TabRowDefaults.Divider()
        val projects by projectsManager.state.collectAsState()
        val updatesCount by derivedStateOf {
            model.local.count { it.defaultUpdate != null } + model.manual.count { it.defaultUpdate != null }
        }
        DisposableShortcutSubscription(Unit) {
            addShortcut(ChangeTabToTools) {
                navigator.changeTab(Tab.Tools)
                statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch)
            }
            addShortcut(ChangeTabToProjects) {
                navigator.changeTab(Tab.Projects)
                statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch)
            }
        }

        var toolFilter by rememberSaveable { mutableStateOf(TextFieldValue()) }
        var projectFilter by rememberSaveable { mutableStateOf(TextFieldValue()) }

        TabSwitch(
            item1 = TabSwitchItem(
                Tab.Tools.getTitle(),
                Modifier.shortcut(ChangeTabToTools, i18n.tr(strings[28])) {
                    navigator.changeTab(Tab.Tools)
                },
                if (updatesCount > 0) {
                    updatesCount.toString()
                } else null,
                false,
                contentPadding = PaddingValues(0.unit),
                content = {
                    ToolsList(
                        model,
                        toolFilter.text
                    )
                },
            ),
            item2 = TabSwitchItem(
                Tab.Projects.getTitle(),
                Modifier.shortcut(ChangeTabToProjects, i18n.tr(strings[27])) {
                    navigator.changeTab(Tab.Projects)
                },
                null,
                false,
                contentPadding = PaddingValues(),
                content = {
                    ProjectsList(projects, projectFilter.text)
                },
            ),
            onActiveTabChanged = { position, generator ->
                navigator.changeTab(if (position == POSITIONS.LEFT) Tab.Tools else Tab.Projects)
                statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch + generator)
            },
            initialActiveTab = if (navigator.mainPageTab == Tab.Tools) POSITIONS.LEFT else POSITIONS.RIGHT,
        ) {
            SearchInput(
                if (navigator.mainPageTab == Tab.Tools) toolFilter else projectFilter,
                i18n.tr(searchStrings[1])
            ) {
                if (navigator.mainPageTab == Tab.Tools) toolFilter = it else projectFilter = it
            }
        }
    }
}

private fun shouldShowWhatsNewIcon(
    selfUpdates: UpdateInfo,
    currentFeedItem: RemoteFeedItem?,
    selfCurrentVersion: String?
): Boolean {
    val show = currentFeedItem?.whatsNew != null &&
            (selfCurrentVersion?.let { Version(selfCurrentVersion) < Version(strings[12]) } != false &&
                    !selfUpdates.updateAvailable)
    return show
}
