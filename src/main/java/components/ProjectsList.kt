/*
 * Renders the filterable projects list, with keyboard selection and a menu per project.
 * ProjectsList builds ListItems (a divider header when any favorite matches, then favorites, then
 * the rest) and tracks the selection as both an index and a key. The key survives list changes,
 * and an effect recomputes the index from it whenever the row keys change. Shortcuts move the
 * selection through moveSelectionBy or act on the selected entry; those moves and the recompute
 * take the same Mutex, so they apply one after another. openProject starts a project by running
 * the matching local tool's shell launcher.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.components.DEFAULT_TAB_HEIGHT
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import compose.navigation.ProjectAddToFavorites
import compose.navigation.ProjectHide
import jewel.Dropdown
import jewel.DropdownItem
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import navigation.LocalNavigator
import unnamed.DisposableShortcutSubscription
import unnamed.HumanizedRelativeTime
import unnamed.SECONDARY_TEXT_COLOR

// String table of this file (its data is stripped).
private val strings: Array<String> = Array(6) { "" }

/**
 * Built once when the file loads, from the two helpers below; it becomes the text shown by the
 * menu's more icon.
 */
private val moreIconText = decodeMoreIconText(16, prepareMoreIconText(""))

/**
 * Returns the characters unchanged, except for a one-character string, whose single character is
 * XORed with 0x12; an empty string gives an empty array.
 */
private fun prepareMoreIconText(text: String): CharArray {
    val chars = text.toCharArray()
    if (text.isEmpty()) return chars
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x12).toChar()
    }
    return chars
}

/**
 * Rewrites the array in place: each character is XORed with key xor a mask picked by index mod 7,
 * so the masks repeat every seven positions, and the result is interned. Example: at index 8 the
 * mask is 5 (8 mod 7 = 1), and with key 16 the character is XORed with 21.
 */
private fun decodeMoreIconText(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 17
            1 -> 5
            2 -> 86
            3 -> 80
            4 -> 106
            5 -> 49
            else -> 18
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/** A row of the projects list; a header row is a divider that the selection skips. */
data class ListItem(
    val key: String,
    val isHeader: Boolean,
    val onEnter: () -> Unit,
    val content: @Composable (selected: Boolean) -> Unit
)

// Moves the selection by delta, clamped to the list and past header rows, and keeps the selected row in view
internal fun moveSelectionBy(
    scope: CoroutineScope,
    mutex: Mutex,
    state: LazyListState,
    currentIndex: MutableState<Int>,
    currentKey: MutableState<String>,
    items: List<ListItem>,
    delta: Int,
) {
    /**
     * Runs on the caller's scope under the shared mutex, so quick repeated key presses each start
     * from the previous press's result.
     */
    scope.launch {
        mutex.withLock {
            // With no rows the selection is left as it is.
            if (items.isEmpty()) return@launch
            // Clamped into the list. Example: index 0 with delta -1 stays 0, and -1 (nothing
            // selected) with delta +1 becomes 0.
            var index = (currentIndex.value + delta).coerceIn(0, items.size - 1)
            if (items[index].isHeader) {
                // A header is skipped by a single step: backward when moving up and not at the
                // top, or when the header is the last row, and forward otherwise. Example: header
                // at 0, current 1, delta -1 gives 0, and since index > 0 is false the selection
                // goes to 1.
                index = if (delta < 0 && index > 0 || index == items.size - 1) index - 1 else index + 1
            }
            currentIndex.value = index
            currentKey.value = items[index].key
            // Scrolls only when the new row is not already on screen, so moves within the visible
            // rows do not shift the list.
            if (state.layoutInfo.visibleItemsInfo.none { it.index == index }) {
                state.scrollToItem(index)
            }
        }
    }
}

/** Opens the project with its default tool, else with the tool that opened it last: starts the tool's launcher with the project path. */
internal suspend fun openProject(applicationManager: ApplicationManager, entry: ApplicationManagerModelProjectEntry) {
    // Uses the default open item, else the first one; a project with no open items does nothing.
    val item = entry.openItems.firstOrNull { it.key == entry.defaultOpenItemKey } ?: entry.openItems.firstOrNull() ?: return
    // The tool must be installed locally with the same application type and channel; if none
    // matches, nothing happens.
    val tool = applicationManager.state.value.local.firstOrNull {
        it.feedItem.applicationType == item.applicationType && it.channelId == item.channelId
    } ?: return
    withContext(Dispatchers.IO) {
        // Runs `<tool path>/bin/<applicationType>.sh` with the project path as its only argument,
        // in the tool's directory. Example: type X runs bin/X.sh. The process is started and not
        // waited on.
        ProcessBuilder(File(tool.fullPath, "bin/${item.applicationType}.sh").path, entry.project.fullPath)
            .directory(File(tool.fullPath))
            .start()
    }
}

@Composable
fun ProjectsList(projects: List<ApplicationManagerModelProjectEntry>, filter: String = "") {
    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current
    val scope = rememberCoroutineScope()
    val mutex = remember { Mutex() }
    // The saver keeps the scroll position across saved-state restore; ProjectsListLazyListState
    // provides the starting state.
    val state = rememberSaveable(saver = LazyListState.Saver, init = ProjectsListLazyListState)
    // -1 means nothing is selected. The key below is what carries the selection across list
    // changes, and this index is derived from it.
    val currentIndex = remember { mutableStateOf(-1) }
    val currentKey = remember { mutableStateOf("") }

    // Case-insensitive substring match on name or full path; an empty filter keeps every project.
    val filtered = projects.filter {
        filter.isEmpty() || it.project.name.contains(filter, ignoreCase = true) ||
                it.project.fullPath.contains(filter, ignoreCase = true)
    }
    val favorites = filtered.filter { it.project.favorite }
    val items = ArrayList<ListItem>()
    // The header row exists only when a favorite passes the filter, and moveSelectionBy steps over
    // it.
    if (favorites.isNotEmpty()) {
        items.add(ListItem(strings[0], true, {}) { TabRowDefaults.Divider() })
    }
    (favorites + filtered.filter { !it.project.favorite }).forEach { entry ->
        items.add(ListItem(entry.project.fullPath, false, {
            // Rows are keyed by the project's full path, which is also how selectedEntry finds the
            // project again.
            scope.launch { ProjectOpener(applicationManager, entry)() }
        }) { selected ->
            Project(entry, selected)
        })
    }

    // NoProjects offers the tools link only when there are no projects at all, not when the filter
    // hid every one.
    if (items.isEmpty()) {
        NoProjects(projects.isEmpty())
        return
    }

    // Re-runs whenever the row keys change. It finds the selected key's new position, or -1 if the
    // project was filtered out; the key itself is kept. Example: the selected row was at 3 and the
    // filter removes two rows above it, so the index becomes 1.
    LaunchedEffect(items.map { it.key }) {
        mutex.withLock {
            currentIndex.value = items.indexOfFirst { it.key == currentKey.value }
        }
    }
    // Evaluated when a shortcut fires, so it reads the current index; it searches the unfiltered
    // projects by path and gives null when nothing is selected.
    val selectedEntry = { projects.firstOrNull { it.project.fullPath == items.getOrNull(currentIndex.value)?.key } }
    // Keyed on items, so the subscription is renewed with actions that capture the current rows.
    DisposableShortcutSubscription(items) {
        addShortcut(Key.DirectionUp, action = SelectPreviousItem(items, scope, mutex, state, currentIndex, currentKey))
        addShortcut(Key.DirectionDown, action = SelectNextItem(items, scope, mutex, state, currentIndex, currentKey))
        addShortcut(Key.Home, action = SelectFirstItem(items, currentIndex, scope, mutex, state, currentKey))
        addShortcut(Key.MoveEnd, action = SelectLastItem(items, scope, mutex, state, currentIndex, currentKey))
        addShortcut(Key.PageUp, action = PageUpSelection(state, items, currentIndex, scope, mutex, currentKey))
        addShortcut(Key.PageDown, action = PageDownSelection(items, state, scope, mutex, currentIndex, currentKey))
        addShortcut(Key.Enter, action = EnterSelectedItem(scope, mutex, items, currentIndex))
        addShortcut(ProjectAddToFavorites) {
            // Toggling the favorite is a suspend call, so it is launched on the composition scope.
            selectedEntry()?.let { scope.launch { toggleProjectFavorite(settingsManager, it) } }
        }
        addShortcut(ProjectHide) {
            // Hiding runs directly inside the shortcut handler.
            selectedEntry()?.let { ProjectHideAction(settingsManager, it)() }
        }
    }

    // The rows are Tool rows, which read the viewport; the lazy list scrolls itself (moveSelectionBy)
    CompositionLocalProvider(LocalViewportSize provides IntSize.Zero, LocalViewportScrollState provides rememberScrollState()) {
        LazyColumn(Modifier.fillMaxSize(), state) {
            items.forEachIndexed { index, item ->
                if (item.isHeader) {
                    // Only project rows are given their position and the current index; the header
                    // is built from the item alone.
                    item(item.key, content = lazyItemContent(item))
                } else {
                    item(item.key) { ProjectsListLazyColumnItem(item, index, currentIndex)(this) }
                }
            }
        }
    }
}

@Composable
private fun Project(entry: ApplicationManagerModelProjectEntry, selected: Boolean) {
    val applicationManager = LocalApplicationManager.current
    // Collecting the model recomposes the row when local tools change, for example when the
    // matching tool's icon becomes available.
    val model = applicationManager.state.collectAsState().value
    val scope = rememberCoroutineScope()
    // Picks the tool the same way openProject does: the default open item, else the first.
    val tool = entry.openItems.firstOrNull { it.key == entry.defaultOpenItemKey } ?: entry.openItems.firstOrNull()
    val toolEntry = model.local.firstOrNull {
        it.feedItem.applicationType == tool?.applicationType && it.channelId == tool.channelId
    }
    Tool(
        entry.project.name,
        toolEntry?.feedItem?.iconUrl ?: "",
        selected = selected,
        onClick = { scope.launch { projectsListOpenProjectAction(applicationManager, entry) } },
        description = {
            Text(
                entry.project.fullPath + " " + HumanizedRelativeTime(entry.project.lastOpened),
                color = SECONDARY_TEXT_COLOR.current(),
                style = MaterialTheme.typography.body2,
            )
        },
        action = { ProjectMenu(entry) },
    )
}

@Composable
private fun ProjectMenu(entry: ApplicationManagerModelProjectEntry) {
    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current
    val model = applicationManager.state.collectAsState().value
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    // Each item carries a suspend action, which the dropdown runs in a coroutine when the item is
    // chosen.
    val items = ArrayList<DropdownItem<suspend () -> Unit>>()
    items.add(DropdownItem<suspend () -> Unit>(i18n.tr(strings[1]), ProjectMenuOpenAction(applicationManager, entry)::open))
    // One item per tool that has opened the project, labelled with the installed tool's name, else
    // the raw application type; choosing it updates the project's default open item.
    entry.openItems.forEach { openItem ->
        val name = model.local.firstOrNull {
            it.feedItem.applicationType == openItem.applicationType && it.channelId == openItem.channelId
        }?.feedItem?.name ?: openItem.applicationType
        items.add(DropdownItem<suspend () -> Unit>(name, { projectMenuDefaultOpenItemUpdate(settingsManager, openItem, entry) }))
    }
    items.add(DropdownItem<suspend () -> Unit>(i18n.tr(strings[2]), { toggleProjectFavorite(settingsManager, entry) }))
    items.add(DropdownItem<suspend () -> Unit>(i18n.tr(strings[3]), { projectMenuSettingsUpdate(settingsManager, entry) }))
    Dropdown(items, { scope.launch { it() } }, anchorIndication = MoreIconHoverIndication()) {
        MoreIcon(moreIconText)
    }
}

@Composable
private fun NoProjects(showToolsLink: Boolean) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val scope = rememberCoroutineScope()
    // Centred in the available area, with bottom padding equal to the tab height.
    Column(Modifier.fillMaxSize().padding(bottom = DEFAULT_TAB_HEIGHT), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(i18n.tr(strings[4]), style = MaterialTheme.typography.subtitle1)
        // True only when the unfiltered list is empty.
        if (showToolsLink) {
            compose.components.Link(i18n.tr(strings[5]), onClick = { scope.launch { NoProjectsToolsTabNavigation(navigator)() } })
        }
    }
}
