/*
 * Builds the main window content: a header bar with a logo, update status, what's-new and account
 * indicators and a menu, then a two-tab switch between tools and projects that shares one search
 * field. String constants come from three tables built when the file loads, by XOR-unmasking
 * length-prefixed segments; if a table's source is empty, its initializer returns a fixed-size
 * array of empty strings instead. Main reads its managers from composition locals, keeps a
 * separate saveable filter for each tab and registers keyboard shortcuts. It passes the active
 * tab's filter to SearchInput, which sends edits back through a callback that writes the matching
 * filter state.
 */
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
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
import compose.navigation.ChangeTab
import compose.navigation.NavigateToKitchenSink
import navigation.Screen
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.gift
import jewel.unit
import navigation.LocalNavigator
import navigation.title
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HEADER_BACKGROUND
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import compose.components.decorations.SecondaryText
import compose.jewel.Cursor
import compose.jewel.cursor
import compose.navigation.Hotkey
import compose.navigation.Search
import java.awt.event.KeyEvent
import jewel.Icon
import jewel.icons.icon.clear
import jewel.icons.icon.search
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

/**
 * Set to 0 at the start of the strings initializer.
 */
private var marker: Int = 0

// Decodes the string table when the class is loaded.
private val strings: Array<String> = run {
    // There are 35 slots, one per decoded segment. The early return below instead builds 59
    // entries, so indexes up to 58 stay in range in that case.
    val decoded = arrayOfNulls<String>(35)
    var index = 0
    marker = 0
    var source = ""
    // With an empty source the loop never runs, and every lookup in this table yields an empty
    // string.
    if (source.isEmpty()) return@run Array(59) { "" }
    var length = ""
            .length
    // The first chunk is 56 characters long ('8'.code). After that, the character just past each
    // chunk gives the length of the next one.
    var chunkLength = '8'.code
    var pos = -1
    // Each pass of the outer loop resets the key to 21 and handles one chunk of the first segment.
    // The inner loop only keeps running once the code has moved to the second segment, where the
    // key is 53.
    outer@ while (true) {
        var key = 21
        // The pre-increment skips the length character, so the chunk starts at the character after
        // it. On the first pass it moves pos from -1 to 0.
        pos++
        var chunk = source.substring(pos, pos + chunkLength)
        // A stage of -1 marks a chunk from the first segment. Stage 0 marks a chunk from the
        // second segment.
        var stage = -1
        while (true) {
            val text = decryptString(key, toMaskedChars(chunk))
            when (stage) {
                0 -> {
                    decoded[index++] = text
                    pos += chunkLength
                    // When more data follows, the next chunk length is read from the current
                    // position. The code stays in the inner loop and keeps key 53.
                    if (pos < length) {
                        chunkLength = source[pos].code
                    } else {
                        // Once the second segment is used up, the whole table is done.
                        break@outer
                    }
                }
                else -> {
                    decoded[index++] = text
                    pos += chunkLength
                    if (pos < length) {
                        chunkLength = source[pos].code
                        // Goes back to the outer loop, which sets the key to 21 again and skips
                        // the length character.
                        continue@outer
                    }
                    source = ""
                    length = ""
                            .length
                    chunkLength = '\u001c'.code
                    pos = -1
                }
            }
            // From here on, chunks are decoded with key 53 and handled by the stage-0 branch.
            key = 53
            pos++
            chunk = source.substring(pos, pos + chunkLength)
            stage = 0
        }
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}


/**
 * This is the seven-value cycle XORed into header strings by position. With key 79, index 0 uses
 * 79 xor 86 = 25.
 */
private val HEADER_PATTERN = intArrayOf(86, 6, 61, 18, 115, 36, 79)
/**
 * This is the seven-value cycle used by searchStrings together with key 111. For example, index 1
 * uses 111 xor 17 = 126.
 */
private val SEARCH_PATTERN = intArrayOf(1, 17, 57, 37, 74, 96, 54)

// Strings of the header bar, stored in two encoded segments; the second segment uses its own key.
private val headerStrings: Array<String> = run {
    // There are 15 slots across both segments. Indexes 5, 7, 13 and 14 are read in Main.
    val table = arrayOfNulls<String>(15)
    var count = 0
    var encoded = ""
    // With an empty source the decode loop is skipped, so the logo check in Main sees an empty
    // path.
    if (encoded.isEmpty()) return@run Array(15) { "" }
    var length = encoded.length
    // The first segment starts with a 24-character string and uses key 79. After the switch, the
    // second segment starts with 7 characters and uses key 65.
    var segmentLength = 24
    var offset = -1
    var key = 79
    var lastSegment = false
    while (true) {
        // Skips the length-prefix character. Starting from -1, the first string begins at index 0.
        offset++
        table[count++] = unmask(
            key,
            maskSingleChar(encoded.substring(offset, offset + segmentLength), 0x4f),
            HEADER_PATTERN
        )
        // Moves past the string just decoded, so offset now points at the next length character or
        // at the end.
        offset += segmentLength
        if (offset < length) {
            segmentLength = encoded[offset].code
        } else if (lastSegment) {
            break
        } else {
            // Switches to the second encoded source and resets the length, key and offset for it.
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
    // Two slots. Only index 1, the placeholder text, is read in the shown code.
    val table = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    // An empty source returns two empty strings, so the search placeholder becomes an empty
    // translation key.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    val length = encoded.length
    // The first string is 11 characters long. Each later length is taken from the character just
    // after the previous string.
    var segmentLength = 11
    var offset = -1
    while (true) {
        // Moves off the length character. On the first pass it moves from -1 to index 0.
        offset++
        table[count++] = unmask(
            111,
            maskSingleChar(encoded.substring(offset, offset + segmentLength), 0x36),
            SEARCH_PATTERN
        )
        offset += segmentLength
        // The loop stops once the offset reaches the end of the source. No second segment is used
        // here.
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
    // Copies into a fresh array, so the caller's string is not changed.
    val chars = text.toCharArray()
    // Only one-character inputs are changed. Longer inputs are returned as they are, to be
    // unmasked by unmask alone.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

// XORs every character with the key combined with the repeating seven-value pattern.
private fun unmask(key: Int, chars: CharArray, pattern: IntArray): String {
    // Works in place on the array. For example, with key 65 and HEADER_PATTERN, index 8 uses
    // pattern[1] = 6, so the mask is 65 xor 6 = 71.
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor pattern[index % 7])).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * Reads the projects, update, statistics, settings, translation and navigation managers from
 * composition locals. The what's-new and search components read the storage, account and window
 * managers too.
 */
@Composable
fun Main(model: ModelJson, selfUpdates: UpdateInfo) {
    val projectsManager = LocalProjectsManager.current
    val updateManager = LocalUpdateManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val appSettings = AppSettings.current
    val i18n = LocalI18n.current
    // This is true between the start and the end of an update check. It decides which header
    // loader or banner is shown.
    val checkForUpdatesState = remember { mutableStateOf(false) }

    // The lambda is remembered against the state object, so each recomposition passes the same
    // callback instance.
    LocalApplicationManager.current.onCheckingForUpdates(remember<suspend (Unit) -> Unit>(checkForUpdatesState) {
        { checkForUpdatesState.value = true }
    })
    // Clears the flag when the check finishes, which lets the self-update loader or banner show
    // again.
    LocalApplicationManager.current.onCheckedForUpdates(remember<suspend (Unit) -> Unit>(checkForUpdatesState) {
        { checkForUpdatesState.value = false }
    })

    // Layout order, top to bottom: a spacer that depends on the window mode, the header bar, a
    // divider, then the tab switch.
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
                // The logo's resource path is a hidden string; with it stripped there is no image to load
                if (headerStrings[7].isNotEmpty()) Image(
                    painterResource(headerStrings[7]),
                    headerStrings[13],
                    Modifier.size(110.dp, Dp.Unspecified)
                )
            }
            // weight(1f) makes this row take the width the logo row leaves, and End places its
            // items against the right edge.
            Row(
                modifier = Modifier.fillMaxHeight().padding(end = APP_HORIZONTAL_PADDING).weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The three fades are mutually exclusive, in priority order: a running update
                // check, then a running self-update, then an available self-update.
                Box(contentAlignment = Alignment.CenterEnd) {
                    FadeInOut(checkForUpdatesState.value) {
                        CheckingForUpdatesLoader(i18n)(this)
                    }
                    FadeInOut(!checkForUpdatesState.value && selfUpdates.updateRunning) {
                        SelfUpdateLoader(i18n)(this)
                    }
                    FadeInOut(
                        !checkForUpdatesState.value && !selfUpdates.updateRunning && selfUpdates.updateAvailable
                    ) {
                        with(SelfUpdateBanner(updateManager, i18n, selfUpdates)) { Content() }
                    }
                }
                // Shows the warning if at least one account is inactive. Because the accounts flow
                // is collected as state, the check runs again whenever it emits.
                if (LocalAccountManager.current.accounts.collectAsState().value.any { !it.active }) {
                    Spacer(Modifier.width(1.unit))
                    AuthenticationWarning()
                }
                val storageManager = LocalStorageManager.current
                // The remembered value starts from LastShownVersionState built on the storage
                // manager. rememberSaveable keeps it across saved-state restores.
                val lastShownVersion = rememberSaveable(init = LastShownVersionState(storageManager))
                val currentFeedItem = selfUpdates.currentFeedItem
                // currentFeedItem is checked for null again here so its version can be read inside
                // the block, even though shouldShowWhatsNewIcon already returned false for null.
                if (shouldShowWhatsNewIcon(selfUpdates, currentFeedItem, lastShownVersion.value) &&
                    currentFeedItem != null
                ) {
                    Spacer(Modifier.width(1.unit))
                    // The tooltip is a translation with one named argument, the feed item's
                    // version.
                    val tooltip = i18n.tra(headerStrings[5], headerStrings[14] to currentFeedItem.version)
                    IconButton(
                        Icon.gift,
                        2.25.unit,
                        3.unit,
                        tooltip,
                        {
                            // Updates the remembered state first so the icon hides at once, then
                            // saves the version in storage so it stays hidden in later sessions.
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
        // Counts entries with a pending default update in both the local and the manual lists. For
        // example, 2 local plus 1 manual gives a badge of "3".
        val updatesCount by derivedStateOf {
            model.local.count { it.defaultUpdate != null } + model.manual.count { it.defaultUpdate != null }
        }
        // Registers four shortcuts: direct tool and project tab switches, a tab toggle that
        // records a hotkey switch event, and navigation to the kitchen-sink screen.
        DisposableShortcutSubscription(Unit) {
            addShortcut(ChangeTabToTools, action = SwitchToToolsTab(statisticsManager, navigator))
            addShortcut(ChangeTabToProjects, action = SwitchToProjectsTab(statisticsManager, navigator))
            addShortcut(ChangeTab) {
                navigator.changeTab()
                statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch + EventGenerator.Hotkey)
            }
            addShortcut(NavigateToKitchenSink) { navigator.navigate(Screen.KitchenSink) }
        }

        // Each tab keeps its own filter, so switching tabs restores that tab's search text.
        val toolFilterState = rememberSaveable(init = ToolFilterState)
        var toolFilter by toolFilterState
        val projectFilterState = rememberSaveable(init = ProjectFilterState)
        var projectFilter by projectFilterState

        TabSwitch(
            item1 = TabSwitchItem(
                Tab.Tools.title,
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
                Tab.Projects.title,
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
            // The field shows the filter of the current tab. FilterValueChanged gets both states
            // and the navigator, so it can write the edit into the right one.
            SearchInput(
                if (navigator.mainPageTab == Tab.Tools) toolFilter else projectFilter,
                i18n.tr(searchStrings[1]),
                FilterValueChanged(navigator, toolFilterState, projectFilterState)
            )
        }
    }
}

/**
 * Returns true only if the feed item has what's-new content, no self-update is available, and the
 * stored version is missing or older than the version in strings[12]. A missing version makes let
 * return null, and null != false is true.
 */
private fun shouldShowWhatsNewIcon(
    selfUpdates: UpdateInfo,
    currentFeedItem: RemoteFeedItem?,
    selfCurrentVersion: String?
): Boolean {
    return currentFeedItem?.whatsNew != null &&
            (selfCurrentVersion?.let { Version(selfCurrentVersion) < Version(strings[12]) } != false &&
                    !selfUpdates.updateAvailable)
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun SearchInput(
    value: TextFieldValue,
    placeholder: String,
    onValueChange: (TextFieldValue) -> Unit
) {
    val i18n = LocalI18n.current
    val focusManager = LocalFocusManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    // Keeps the latest value for the callbacks below, which are built only when their remember
    // keys change.
    val currentValue by rememberUpdatedState(value)
    // Once set, this flag is never reset in the shown code. The first search event is logged only
    // once while this composable stays in composition.
    val searchInitiated = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val isFocusedState = remember { mutableStateOf(false) }
    var isFocused by isFocusedState
    // Moves focus to the previous focusable element. If there is none, focus leaves the focus
    // group entirely.
    val blur = {
        if (!focusManager.moveFocus(FocusDirection.Previous)) {
            focusManager.moveFocus(FocusDirection.Exit)
        }
    }
    // Selects the whole current text. For example, a filter "idea" becomes selection 0 to 4.
    val selectValue = remember(onValueChange, currentValue) {
        {
            onValueChange(
                currentValue.copy(
                    selection = TextRange(0, currentValue.text.length)
                )
            )
        }
    }
    DisposableShortcutSubscription(
        Unit
    ) {
        // The Search shortcut runs an action that is given the select-all callback and the focus
        // requester.
        addShortcut(Search, action = SearchInputSelectAction(statisticsManager, navigator, selectValue, focusRequester)::invoke)
    }
    val window = LocalApplicationWindow.current
    DisposableEffect(
        Unit
    ) {
        // Typed characters reaching the window move the focus into the search field
        window.defaultKeyAction[KeyEventType.Unknown] = SearchInputKeyHandler(onValueChange, focusRequester, isFocusedState)::invoke
        // The returned disposable runs when the effect leaves composition.
        SearchInputDisposable(window)
    }
    val colors = TextFieldDefaults.textFieldColors()
    val textColor = colors.textColor(true)
    val placeholderColor = colors.placeholderColor(true)
    // This one grey is used for the underline, the search icon and the clear button.
    val indicatorColor = Color(0xFFBDC1C4)
    val textStyle = MaterialTheme.typography.body2
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .width(128.dp)
            .drawBehind(
                remember<DrawScope.() -> Unit>(
                    indicatorColor
                ) {
                    {
                        // underline drawn below the field
                        val strokeWidth = 1.dp.toPx()
                        // The line sits three stroke widths below the row's bottom edge. At a
                        // density of 2, the stroke is 2px, so the line is drawn 6px below the
                        // bottom.
                        val y = size.height + strokeWidth * 3
                        drawLine(indicatorColor, Offset(0.0f, y), Offset(size.width, y), strokeWidth)
                    }
                }
            )
    ) {
        Spacer(Modifier.width(0.25.unit))
        Icon(Icon.search, strings[32], 1.5.unit, tint = indicatorColor)
        Spacer(Modifier.width(0.5.unit))
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.weight(1f)
        ) {
            BasicTextField(
                value,
                { text: TextFieldValue ->
                    if (value.text.isEmpty()) {
                        if (text.text.isNotEmpty() && !searchInitiated.value) {
                            statisticsManager.event(
                                if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
                                EventAction.Search + EventGenerator.Keyboard
                            )
                            searchInitiated.value = true
                        }
                    }
                    // Equal values are not forwarded, so focus or recomposition callbacks don't
                    // write unchanged state back.
                    if (value != text) {
                        onValueChange(text)
                    }
                },
                Modifier
                    .cursor(Cursor.Text)
                    .onFocusChanged(
                        remember<(FocusState) -> Unit>(
                            isFocused
                        ) {
                            {
                                isFocused = it.isFocused
                            }
                        }
                    )
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onPreviewKeyEvent(
                        remember<(androidx.compose.ui.input.key.KeyEvent) -> Boolean>(
                            blur,
                            onValueChange
                        ) {
                            {
                                // Escape is consumed on both press and release, so it never
                                // reaches handlers further up. Only the press clears the text and
                                // moves focus away.
                                if (it.key == Key.Escape) {
                                    if ((it.awtEventOrNull as KeyEvent).id == KeyEvent.KEY_PRESSED) {
                                        blur()
                                        onValueChange(
                                            TextFieldValue("")
                                        )
                                    }
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    ),
                textStyle = textStyle.copy(
                    color = textColor.value
                ),
                singleLine = true,
                cursorBrush = SolidColor(textColor.value),
                decorationBox = { innerTextField ->
                    if (value.text.isEmpty()) {
                        Text(
                            placeholder,
                            color = placeholderColor.value,
                            style = textStyle
                        )
                    }
                    innerTextField()
                }
            )
        }
        Spacer(Modifier.width(0.5.unit))
        Box(
            Modifier.size(2.unit),
            Alignment.Center
        ) {
            // The clear button fades in only when there is text to clear.
            FadeInOut(
                value.text.isNotEmpty()
            ) {
                IconButton(
                    Icon.clear,
                    1.5.unit,
                    2.unit,
                    strings[58],
                    remember(
                        onValueChange
                    ) {
                        // Remembered against onValueChange, so the click handler is rebuilt only
                        // when the callback changes.
                        SearchInputClearAction(onValueChange)::invoke
                    },
                    Modifier.tooltip { SearchInputTooltipContent(i18n)() },
                    tint = indicatorColor
                )
            }
        }
    }
}

/**
 * Lays out a menu row with the label stretching across the free width and the hotkey's text at the
 * end. Both are aligned on their text baselines.
 */
@Composable
fun RowScope.MenuItemWithHotkey(
    text: String,
    hotkey: Hotkey
) {
    Text(
        text,
        Modifier.alignByBaseline().weight(1f)
    )
    Spacer(Modifier.width(2.unit))
    SecondaryText(
        hotkey.toString(),
        Modifier.alignByBaseline()
    )
}

/**
 * Returns the state's current value. A read during composition subscribes the caller to later
 * changes.
 */
private fun readProjectEntries(state: State<List<ApplicationManagerModelProjectEntry>>): List<ApplicationManagerModelProjectEntry> {
    return state.value
}

private fun readIntState(state: State<Int>): Int {
    return state.value
}

private fun readFirstText(state: MutableState<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun writeFirstText(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun readSecondText(state: MutableState<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun writeSecondText(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

/**
 * Holds a value set through flowKey(Int). It starts at 0.
 */
private var flowKey: Int = 0

private fun readSearchText(state: State<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun readSearchFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeSearchFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun flowKey(value: Int) {
    flowKey = value
}

fun flowKey(): Int {
    return flowKey
}

fun flowKeyFallback(): Int {
    // Returns 57 while no non-zero key has been set, and 0 once one has.
    return if (flowKey() == 0) 57 else 0
}

// Single-character strings get their only character masked with 0x14.
private fun toMaskedChars(str: String): CharArray {
    val charArray = str.toCharArray()
    if (charArray.size < 2) {
        charArray[0] = (charArray[0].code xor 20).toChar()
    }
    return charArray
}

// XORs each character with the key and a position-dependent value, in place.
private fun decryptString(key: Int, masked: CharArray): String {
    // The position mask repeats every seven characters. For example, at index 8 with key 21, i % 7
    // is 1, so the mask is 21 xor 22 = 3.
    for (i in masked.indices) {
        val part: Int = when (i % 7) {
            0 -> 122
            1 -> 22
            2 -> 40
            3 -> 39
            4 -> 70
            5 -> 15
            else -> 20
        }
        masked[i] = (masked[i].code xor (key xor part)).toChar()
    }
    // Writes into the array it is given and returns an interned string.
    return String(masked).intern()
}
