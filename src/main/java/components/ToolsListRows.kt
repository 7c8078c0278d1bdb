/*
 * Renders the tool list and its rows. ToolsList filters the model's local, manual, online and
 * remote entries by the search text. It builds selectable items for installed tools and binds
 * keyboard shortcuts to a shared selection index and key, guarded by one mutex. It then hands
 * every section to ToolsListContent inside a scrollable column that publishes its viewport size
 * and scroll state through composition locals. Tool is the common row layout behind InstalledTool,
 * ManuallyInstalledTool and OnlineTool, and it reads those locals to bring a newly selected row
 * into view. Menu labels and ids come from lookup tables, two of which are decoded lazily by XOR
 * routines on first access.
 */
package components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import components.layout.ScrollableColumn
import compose.navigation.DragDown
import compose.navigation.DragUp
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription
import unnamed.DisposableSignalSubscription
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.defaultTween
import compose.components.decorations.hoverable
import compose.jewel.Cursor
import compose.jewel.cursor
import java.awt.event.MouseEvent
import jewel.ImageFromDataUrl
import jewel.icons.Icon
import jewel.icons.icon.drag
import jewel.unit
import kotlin.math.roundToInt
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.jewel.shortcut
import compose.jewel.tooltip
import compose.navigation.UpdateSelectedTool
import jewel.Button
import kotlinx.coroutines.GlobalScope
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import compose.AppSettings
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import jewel.Dropdown
import jewel.DropdownItem
import compose.components.Link
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.draw.clip
import com.jetbrains.toolbox.ActionProgress
import compose.components.LinkButton
import kotlinx.coroutines.flow.sample
import org.xnap.commons.i18n.I18n
import androidx.compose.material.LocalContentColor
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.LicenseState
import navigation.LocalNavigator
import navigation.Screen
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.WhatsNewInToolLink


/**
 * Builds the list from one model snapshot and a search text, where an empty filter matches
 * everything. Selection is held twice: selectedIndex points into installedTools, and selectedKey
 * names the same tool by application type and channel. Keeping the key lets the index be found
 * again after the list changes.
 */
@Composable
fun ToolsList(
  model: ModelJson,
  filter: String = "",
  ) {
  val applicationManager = LocalApplicationManager.current
  val storageManager = LocalStorageManager.current
  val statisticsManager = LocalStatisticsManager.current
  // Density converts the pixel size reported by layout into the dp values stored in size.
  val density = LocalDensity.current.density
  val i18n = LocalI18n.current
  val scrollState = rememberScrollState()
  var size by remember { mutableStateOf(IntSize.Zero) }
  // -1 means no row is selected. The state holders themselves, not the delegated values, are
  // passed to the shortcut actions so that they read and write the same selection this composable
  // sees.
  val selectedIndexState = remember { mutableStateOf(-1) }
  var selectedIndex by selectedIndexState
  val selectedKeyState = remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
  var selectedKey by selectedKeyState
  // Selection changes from shortcuts and from the effect below take this lock, so index and key
  // are updated together and never from two coroutines at once.
  val selectionMutex = remember { Mutex() }
  val scope = rememberCoroutineScope()
  // While filtering, rows are not draggable: InstalledTool receives !listIsFiltered and the move
  // actions receive listIsFiltered.
  val listIsFiltered = filter.isNotEmpty()

  // Each matching local entry becomes a ToolItem keyed by application type and channel, with an
  // activation callback and a row body that receives the selected flag. The callback starts
  // activation only for installed entries and does nothing otherwise.
  val installedTools = model.local.filter { tool ->
    tool.matches(filter)
  }.map { tool ->
    ToolItem(ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId),
            { if (tool.isInstalled) {
              scope.launch {
                activateInstalledTool(applicationManager, tool)
              }
            } }) { selected ->
      InstalledTool(
        tool,
        !listIsFiltered,
        selected,
        model.remote.any { it.feedItem.applicationType == tool.feedItem.applicationType })
      // Only open items whose isPrivate is exactly false get a child row, so both true and null
      // are skipped.
      tool.openItems.filter { soa -> soa.isPrivate == false }.forEach {
        ChildTool(it, tool)
      }
    }
  }

  val manuallyInstalledTools = model.manual.filter { model ->
    model.matches(filter)
  }
  val onlineTools = model.online.filter { model ->
    model.matches(filter)
  }
  // Both id sets come from the unfiltered lists, so a remote tool still counts as installed or
  // online even when the filter hides that local or online entry.
  val installedToolIds = model.local.map { it.feedItem.applicationType }.toSet()
  val availableToolIds = model.online.map { it.feedItem.applicationType }.toSet()
  // A remote entry is installable only if its type is neither installed nor offered online. For
  // example, remote types A, B and C with local A and online C leave only B. The filter is applied
  // afterwards, and the unfiltered list is also passed on to ToolsListContent.
  val readyToInstallTools = model.remote.filter { item ->
    !installedToolIds.contains(item.feedItem.applicationType) && !availableToolIds.contains(item.feedItem.applicationType)
  }
  val availableTools = readyToInstallTools.filter { model ->
    model.matches(filter)
  }

  // While filtering, a section is shown exactly when it has matches; without a filter the saved choice applies.
  val manualToolsVisible = rememberSaveable { mutableStateOf(storageManager.storage.displayManuallyInstalledTools) }
  // Keyed on the filter and the match count, so it resets whenever either changes. null means the
  // saved visibility applies; true or false forces the section open or closed.
  val enforcedManualToolsVisibility = remember(filter, manuallyInstalledTools.size) {
    mutableStateOf(if (filter.isEmpty()) null else manuallyInstalledTools.isNotEmpty())
  }
  val onlineToolsVisible = rememberSaveable { mutableStateOf(storageManager.storage.displayOnlineTools) }
  val enforcedOnlineToolsVisibility = remember(filter, onlineTools.size) {
    mutableStateOf(if (filter.isEmpty()) null else onlineTools.isNotEmpty())
  }
  val availableToolsVisible = rememberSaveable { mutableStateOf(storageManager.storage.displayAvailableTools) }
  val enforcedAvailableToolsVisibility = remember(filter, availableTools.size) {
    mutableStateOf(if (filter.isEmpty()) null else availableTools.isNotEmpty())
  }

  // When no section has a match, only the empty message is composed; the selection effect and
  // shortcuts below are skipped for that composition.
  if (installedTools.isEmpty() && manuallyInstalledTools.isEmpty() && onlineTools.isEmpty() && availableTools.isEmpty()) {
    NoToolsMessage()
    return
  }

  // Re-runs when the number of installed rows changes and finds the stored key again. For example,
  // a tool at index 3 moves to index 2 after an earlier tool is removed. If the key is gone, the
  // index becomes -1 and the key is cleared, so both stay consistent.
  LaunchedEffect(installedTools.size) {
    selectionMutex.withLock(owner = null) {
      selectedIndex = installedTools.indexOfFirst { it.key == selectedKey }
      if (selectedIndex == -1) {
        selectedKey = null
      }
    }
  }
  // Number of rows a PageUp or PageDown moves the selection.
  val pageSize = 9
  // Keyed on installedTools, so the actions are rebuilt with the current list whenever it changes.
  // Every action shares the same mutex and state holders.
  DisposableShortcutSubscription(installedTools) {
    addShortcut(DragDown, action = MoveToolItemDown(installedTools, listIsFiltered, scope, selectionMutex, selectedIndexState, applicationManager, selectedKeyState))
    addShortcut(DragUp, action = MoveToolItemUp(installedTools, listIsFiltered, scope, selectionMutex, selectedIndexState, applicationManager, selectedKeyState))
    addShortcut(Key.Home, action = MoveSelectionToStart(installedTools, selectedIndexState, scope, selectionMutex, selectedKeyState))
    addShortcut(Key.MoveEnd, action = MoveSelectionToEnd(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
    addShortcut(Key.PageUp, action = MovePageUp(installedTools, pageSize, selectedIndexState, scope, selectionMutex, selectedKeyState))
    addShortcut(Key.PageDown, action = MovePageDown(installedTools, pageSize, scope, selectionMutex, selectedIndexState, selectedKeyState))
    addShortcut(Key.DirectionDown, action = MoveDown(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
    addShortcut(Key.DirectionUp, action = MoveUp(installedTools, scope, selectionMutex, selectedIndexState, selectedKeyState))
    addShortcut(Key.Enter, action = EnterSelectedTool(scope, selectionMutex, installedTools, selectedIndexState))
  }

  // Stores the viewport in dp, dividing pixels by density and rounding. For example, 900 px at
  // density 1.5 gives 600.
  val viewportModifier = Modifier.fillMaxSize().onGloballyPositioned {
    size = IntSize((it.size.width / density).roundToInt(), (it.size.height / density).roundToInt())
  }
  ScrollableColumn(viewportModifier, scrollState = scrollState) {
    // Tool reads these two locals to compute where to scroll when a row becomes selected.
    CompositionLocalProvider(LocalViewportSize provides size, LocalViewportScrollState provides scrollState) {
      Column {
        // ToolsListContent returns a composable lambda, and the trailing call invokes it inside
        // this Column.
        ToolsListContent(installedTools, i18n, manuallyInstalledTools, onlineTools, availableTools,
          enforcedAvailableToolsVisibility, availableToolsVisible, filter, model, applicationManager, statisticsManager,
          selectedIndexState, enforcedManualToolsVisibility, manualToolsVisible, scope, storageManager,
          enforcedOnlineToolsVisibility, onlineToolsVisible, readyToInstallTools)()
      }
    }
  }
}


/**
 * Serves both as the width of the icon column and as the default icon size.
 */
private val DEFAULT_TOOL_ICON_SIZE = 20.dp

// How long, in milliseconds, a card shows its launching note after the tool was started.
internal const val INLINE_LOADER_DURATION = 3000L


public typealias OnClick = () -> Unit

/**
 * Shared row layout with a drag-handle gutter, the icon, the name with an optional vendor suffix,
 * an optional action area on the right and an optional description below. A click counts only when
 * the last recorded mouse event came from the primary button. A selected row is scrolled into view
 * by the effect at the end.
 */
@Composable
public fun Tool(
    name: String,
    iconUrl: String,
    modifier: Modifier = Modifier,
    vendor: Vendor? = null,
    selected: Boolean = false,
    draggable: Boolean = false,
    iconSize: Dp = DEFAULT_TOOL_ICON_SIZE,
    onClick: OnClick = {},
    description: (@Composable () -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) {
    // Supplied by ToolsList; used only to compute the scroll target when this row becomes
    // selected.
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current

    val hover = remember { mutableStateOf(false) }
    val yOffset by remember { mutableStateOf(0f) }
    // Updated on every layout and read when the row becomes selected: positionInList is the row's
    // y in its parent in pixels, and height is converted to dp.
    var positionInList by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }
    // The pointer handler receives this holder and the clickable handler reads it to check which
    // button was pressed.
    val lastEventState = remember { mutableStateOf<MouseEvent?>(null) }
    var lastEvent by lastEventState

    Row(
        modifier = modifier
            .pointerInput(Unit) {
                // forEachGesture runs the tracking again for each new gesture, so the stored event
                // belongs to the latest press.
                forEachGesture {
                    trackToolMouse(this, lastEventState)
                }
            }
            .clickable {
                // Only the primary mouse button triggers the click.
                if (lastEvent?.button == MouseEvent.BUTTON1) {
                    onClick()
                }
            }
            .cursor(Cursor.Hand)
            .let {
                // A selected row keeps a fixed highlight. Other rows highlight on hover through
                // the hover state, which the drag icon also reads.
                if (selected) {
                    it.background(HOVER_BACKGROUND.current())
                } else {
                    it.hoverable(hover)
                }
            }
            .fillMaxWidth()
            .padding(vertical = 1.unit)
            .animateContentSize(defaultTween())
            .offset(y = (yOffset / density).dp)
            .onGloballyPositioned { coordinates ->
                positionInList = coordinates.positionInParent().y.roundToInt()
                height = (coordinates.size.height / density).roundToInt()
            }
            .testTag(name)
    ) {
        Row(
            modifier = Modifier
                .width(APP_HORIZONTAL_PADDING)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Center,
        ) {
            // The drag icon appears only on a selected, draggable row while it is not hovered. The
            // gutter keeps its width when empty so the icon columns line up.
            if (draggable && selected && !hover.value) {
                Icon(
                    Icon.drag,
                    stringTable[69],
                    Modifier.size(2.unit).cursor(Cursor.Hand),
                    MaterialTheme.colors.onSurface,
                )
            }
        }

        Row(
            modifier = Modifier.width(DEFAULT_TOOL_ICON_SIZE),
            horizontalArrangement = Arrangement.End,
        ) {
            // The icon's content description is the tool name followed by a table suffix.
            ImageFromDataUrl(iconUrl, name + stringTable[54], Modifier.size(iconSize))
        }

        Row(
            modifier = Modifier.padding(start = 1.unit),
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 3.unit)
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                    ) {
                        // With a vendor, a space and the translated vendor text are appended in a
                        // lighter, secondary-colored style, and pop() ends that style. Without a
                        // vendor the text is just the name.
                        val text = with(AnnotatedString.Builder(name)) {
                            vendor?.let {
                                pushStyle(
                                    MaterialTheme.typography.body2.toSpanStyle().copy(
                                        color = SECONDARY_TEXT_COLOR.current(),
                                        fontWeight = FontWeight.Normal,
                                    )
                                )
                                append(" ")
                                append(i18n.tra(stringTable[25], stringTable[31] to it.name))
                                pop()
                            }
                            toAnnotatedString()
                        }
                        Text(
                            text,
                            modifier = Modifier.padding(top = 3.5.dp, end = 0.5.unit, bottom = 3.5.dp),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.subtitle1,
                        )
                    }

                    // Composed in RowScope after the weighted name area, so the action sits at the
                    // right edge.
                    action?.let { action ->
                        Row {
                            action()
                        }
                    }
                }

                // The description column keeps the right padding and the minimum height used by
                // the title row.
                description?.let { description ->
                    Column(
                        modifier = Modifier
                            .padding(end = APP_HORIZONTAL_PADDING)
                            .heightIn(min = 3.unit)
                    ) {
                        Spacer(Modifier.height(5.dp))
                        description()
                    }
                }
            }
        }
    }

    // Scrolls the viewport so that a newly selected tool comes into view.
    LaunchedEffect(selected) {
        // Rows in the upper half of the viewport scroll the list to the top. Otherwise the target
        // is position minus half the viewport minus 2.5 row heights. For example, viewport 600,
        // position 1000 and height 40 give 1000 - 300 - 100 = 600.
        if (selected) {
            val halfViewport = viewportSize.height / 2
            val target = if (positionInList < halfViewport) {
                0
            } else {
                positionInList - halfViewport - (height * 2.5).roundToInt()
            }
            viewportScrollState.animateScrollTo(target)
        }
    }
}

/**
 * Row for a tool managed locally. The name falls back to the feed name when the custom name is
 * null or empty. Clicking an installed tool sets the opening flag, records a mouse launch event
 * and starts activation. The action area holds an optional update button followed by the installed
 * tool menu.
 */
@Composable
fun InstalledTool(entry: ApplicationManagerModelLocalEntryModel, draggable: Boolean, selected: Boolean, available: Boolean) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    // Drives the launching note shown by ToolDescription; the holder itself goes to
    // InstalledToolActivation.
    val opening = remember { mutableStateOf(false) }

    Tool(
        name = entry.settings?.customName.ifNullOrEmpty(entry.feedItem.name),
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
                // GlobalScope is not tied to this composition, so activation continues even if the
                // row leaves the screen.
                GlobalScope.launch {
                    InstalledToolActivation(applicationManager, entry, opening).activate()
                }
            }
        },
        description = { ToolDescription(entry, opening.value) },
        action = {
            Row(modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                var updateButtonModifier: Modifier = Modifier.padding(end = 0.5.unit)
                // The update button appears only when an update exists and no action is running.
                if (defaultUpdate != null && progress == null) {
                    val updateApplication: () -> Unit = InstalledToolUpdateAction(applicationManager, entry)

                    // On a selected row the update is bound to the UpdateSelectedTool shortcut
                    // with a hint; on other rows the same hint is a tooltip. The hint joins the
                    // update's version, a table separator, its build and a closing parenthesis.
                    updateButtonModifier =
                        if (selected) updateButtonModifier.shortcut(UpdateSelectedTool, "${defaultUpdate.feedItem.version}${rowStrings[7]}${defaultUpdate.feedItem.build})", updateApplication)
                        else updateButtonModifier.tooltip("${defaultUpdate.feedItem.version}${rowStrings[7]}${defaultUpdate.feedItem.build})")

                    Button(textContent = i18n.tr(rowStrings[0]), onClick = updateApplication, modifier = updateButtonModifier, primary = true)
                }
                // The menu is always shown, after the optional update button.
                InstalledToolMenu(entry, available)
            }
        }
    )
}

/**
 * Lookup strings for the installed tool row: index 0 is the update button label and index 7 sits
 * between version and build in the update hint.
 */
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

// Encoded label table used by the action row
private val LABELS: Array<String> by lazy { decodeLabels() }

/**
 * Row for a tool installed outside the manager, without selection or drag. The action area shows
 * an update button or, failing that, an uninstall button when uninstall is promoted, both only
 * while no action runs. Installed entries also get a dropdown whose content depends on whether an
 * update exists, whether uninstall is promoted and whether the tool can be uninstalled.
 */
@Composable
fun ManuallyInstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
) {
    val applicationManager = LocalApplicationManager.current
    val snackbarManager = LocalSnackbarManager.current
    val osIntegration = LocalOsIntegration.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val isInternal = AppSettings.current.internal
    val toolName = entry.feedItem.name
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    val isInstalled = entry.isInstalled
    val promoteUninstall = entry.promoteUninstall
    val canBeUninstalled = entry.canBeUninstalled
    // The state holder is handed to ManuallyInstalledToolActivate; the delegated opening flag
    // feeds the description.
    val openingState = remember { mutableStateOf(false) }
    var opening by openingState
    val vendor = entry.feedItem.vendor

    Tool(
        name = toolName,
        iconUrl = entry.feedItem.iconUrl,
        vendor = vendor,
        onClick = {
            if (entry.isInstalled) {
                opening = true
                GlobalScope.launch {
                    ManuallyInstalledToolActivate(statisticsManager, applicationManager, entry, openingState).run()
                }
            }
        },
        description = {
            ToolDescription(entry, opening)
        },
        action = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An available update takes precedence, so a promoted uninstall button shows only
                // when there is no update.
                if (progress == null) {
                    if (defaultUpdate != null) {
                        Button(
                            textContent = i18n.tr(LABELS[24]),
                            onClick = ManuallyInstalledToolUpdateAction(applicationManager, entry),
                            modifier = Modifier.padding(end = 0.5.unit).tooltip(defaultUpdate.feedItem.version.toString() + LABELS[11] + defaultUpdate.feedItem.build + ')'),
                            primary = true
                        )
                    } else if (promoteUninstall) {
                        Button(
                            textContent = i18n.tr(LABELS[7]),
                            onClick = ManuallyInstalledToolUninstallAction(snackbarManager, applicationManager, entry),
                            modifier = Modifier.padding(end = 0.5.unit),
                            danger = true
                        )
                    }
                }
                if (isInstalled) {
                    val dropDownItems = mutableListOf<DropdownItem<String>>()
                    // The menu's header text starts with the tool name. A sentence is added when
                    // an update exists and another when uninstall is promoted, so both can appear.
                    var description = i18n.tra(LABELS[17], LABELS[6] to toolName)
                    if (defaultUpdate != null) {
                        description = "$description ${i18n.tra(LABELS[9], LABELS[14] to LABELS[10])}"
                    }
                    if (promoteUninstall) {
                        description = "$description ${i18n.tra(LABELS[4], LABELS[13] to LABELS[20])}"
                    }
                    // The header item has an empty id, is disabled and is drawn by a custom row
                    // composable.
                    dropDownItems.add(
                        DropdownItem("", false) {
                            ManuallyInstalledToolDescriptionRow(i18n, description)(this)
                        }
                    )
                    dropDownItems.add(DropdownItem.delimiter)
                    // The menu's update item is offered only when uninstall is not promoted and an
                    // update exists, and it is enabled only while idle.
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
                    // An uninstallable tool gets the uninstall item unless the button already
                    // offers it. Any other tool gets a delimiter and a disabled explanatory item
                    // instead.
                    if (canBeUninstalled) {
                        if (!promoteUninstall) {
                            dropDownItems.add(
                                DropdownItem(LABELS[18], progress == null) {
                                    ManuallyInstalledToolUninstallItem(i18n)(this)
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
                    // These are shared by the click, open and close handlers;
                    // ManuallyInstalled(true) separates these events from InstalledToolMenu, which
                    // sends false.
                    val counter = Counters.UI.InstalledToolsPopup
                    val eventBase = EventGenerator.Mouse + EventData.ManuallyInstalled(true)
                    Dropdown(
                        items = dropDownItems.toList(),
                        onItemClick = ManuallyInstalledToolSelection(snackbarManager, applicationManager, entry, osIntegration, statisticsManager, counter, eventBase),
                        onOpen = ManuallyInstalledToolOpenEvent(statisticsManager, counter, eventBase),
                        onClose = ManuallyInstalledToolCloseEvent(statisticsManager, counter, eventBase),
                        anchorIndication = MoreIconHoverIndication(),
                    ) {
                        ToolMenuAnchors.manuallyInstalledToolMenuAnchor()
                    }
                }
            }
        }
    )
}

// The table is packed in two segments, each with its own key; every entry is preceded by its length
private fun decodeLabels(): Array<String> {
    // Sized for 28 labels. Two segments, each with its own first length and key, are decoded in
    // order, so the second segment's labels follow the first's.
    val labels = ArrayList<String>(28)
    decodeLabelSegment("", '@'.code, 84, labels)
    decodeLabelSegment("", '\u0017'.code, 9, labels)
    return labels.toTypedArray()
}

/**
 * Reads length-prefixed chunks: the first length is given, and each later length is the character
 * code right after the previous chunk. For example, with a first length of 5, characters 0 to 4
 * form one label, character 5 gives the next length, and that chunk starts at 6. Decoding stops
 * once the read position reaches the end.
 */
private fun decodeLabelSegment(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var length = firstLength
    var start = 0
    // With no packed text, placeholders are added until the list holds 28 entries, so every index
    // below 28 still resolves.
    if (packed.isEmpty()) { repeat(28 - into.size) { into.add("") }; return }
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

/**
 * A one-character chunk gets an extra XOR with 0x11 before the common decoding.
 */
private fun labelChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x11).toChar()
    }
    return chars
}

/**
 * Each character is XORed with the key XORed with a mask that repeats every seven positions, so
 * positions 0, 7 and 14 share one mask.
 */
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
    // intern() returns a shared instance, so equal labels end up as one string object.
    return String(chars).intern()
}

private var flowKeys: IntArray? = null
// String table shared by ToolsList.kt and this file; its data is stripped, so it holds empty strings.
internal val stringTable: Array<String> = Array(73) { "" }

// Lookup strings used by the link row and by the dropdown menu of an online tool.
private val linkStrings: Array<String> = Array(1) { "" }
private val menuStrings: Array<String> = Array(7) { "" }

/**
 * Row for a tool offered online. A click records an online launch event and opens the home URL;
 * the description is a link to the same URL. The action area is a one-item dropdown whose
 * selection, open and close are handled by the Online* handlers.
 */
@Composable
fun OnlineTool(entry: ApplicationManagerModelLocalEntryModel) {
    val applicationManager = LocalApplicationManager.current
    val urlHandler = LocalOsIntegration.current
    val snackbarManager = LocalSnackbarManager.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current

    Tool(
        name = entry.feedItem.name,
        iconUrl = entry.feedItem.iconUrl,
        vendor = entry.feedItem.vendor,
        onClick = {
            statisticsManager.event(
                Counters.UI.Tools,
                EventAction.Launch + EventGenerator.Mouse + EventType.Online
            )
            urlHandler.openUrl(entry.feedItem.homeUrl)
        },
        description = {
            Row (
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Link(
                    text = i18n.tr(linkStrings[0]),
                    url = entry.feedItem.homeUrl,
                    style = MaterialTheme.typography.body2
                )
            }
        },
        action = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val items = listOf(
                    DropdownItem(
                        i18n.tr(menuStrings[0]),
                        menuStrings[6],
                    )
                )
                val indication = MoreIconHoverIndication()
                Dropdown(
                    items = items,
                    onItemClick = OnlineToolSelection(statisticsManager, snackbarManager, entry, applicationManager),
                    onClose = OnlineToolCloseEvent(statisticsManager),
                    onOpen = OnlineToolOpenEvent(statisticsManager),
                    anchorIndication = indication
                ) {
                    ToolMenuAnchors.onlineToolMenuAnchor()
                }
            }
        }
    )
}

/**
 * Shows a title, followed by the count as secondary text after a 0.75-unit gap while displayCount
 * is true; FadeInOut animates the count in and out.
 */
@Composable
fun ColumnHeader(title: String, count: Int, displayCount: Boolean, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(title)

        // The count fades in and out with displayCount.
        FadeInOut(
            displayCount
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Spacer(modifier = Modifier.width(0.75.unit))

                SecondaryText(
                    text = "$count",
                    style = MaterialTheme.typography.subtitle2
                )
            }
        }
    }

}

/**
 * Shows the running action's title, a cancel link when the action allows it, and a bar. The bar is
 * indeterminate until the value passes 0.0001 and then animates toward each sampled value.
 */
@Composable
private fun ProgressBar(progress: ActionProgress) {
    val i18n: I18n = LocalI18n.current

    // sample(100) passes on at most the latest value in each 100 ms window, which limits
    // recomposition. Starting from the current value avoids an empty first frame.
    val progressState = progress.state.sample(100).collectAsState(progress.state.value)
    // Created once with the starting value; later values animate from wherever the bar currently
    // is.
    val animatedProgress = remember { Animatable(progressState.value) }

    // Animate the progress
    LaunchedEffect(progressState.value) {
        animatedProgress.animateTo(progressState.value, ProgressIndicatorDefaults.ProgressAnimationSpec)
    }

    // Starts as the short task name and is replaced through updateProgressTitle on each change
    // signal; the subscription is disposed with this composable.
    val titleState = remember { mutableStateOf(progress.shortTaskName) }
    var title by titleState

    // Register progress change handler
    DisposableSignalSubscription {
        progress.onChanged {
            updateProgressTitle(progress, titleState)
        }
    }

    // actual rendering
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.body2)
            if (progress.isCancelable) {
                LinkButton(i18n.tr(stringTable[13]), onClick = {
                    GlobalScope.launch {
                        // Runs in GlobalScope, so cancellation proceeds even if the bar leaves
                        // composition.
                        cancelActionProgress(progress)
                    }
                })
            }
        }

        val barModifier = Modifier.padding(top = 0.5.unit)
            .fillMaxWidth()
            .clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth / 2))
        // Values up to 0.0001 count as not started and show the indeterminate bar instead of an
        // empty determinate one.
        if (progressState.value <= 0.0001f) {
            LinearProgressIndicator(barModifier)
        } else {
            LinearProgressIndicator(animatedProgress.value, barModifier)
        }
    }
}

// Ids of the installed tool menu entries, kept encoded and decoded on first use.
private val toolMenuActionIds: Array<String> by lazy {
    // Holds ten ids decoded in two passes. The first pass walks the first source in
    // length-prefixed chunks, beginning with length 15 and key 8; the second uses chunk length 4
    // and key 18.
    val ids = arrayOfNulls<String>(10)
    var count = 0
    var source = ""
    var length = source.length
    var chunkLength = 15
    var key = 8
    var index = -1
    var lastPass = false
    // With no source text, ten placeholders are returned, so indexes 0 to 9 stay valid.
    if (source.isEmpty()) return@lazy Array(10) { "" }
    while (true) {
        // index is -1 at the start and otherwise points at a length character, so incrementing it
        // moves to the first character of the chunk.
        index++
        ids[count++] = decodeToolMenuActionId(key, prepareToolMenuActionId(source.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < length) {
            chunkLength = source[index].code
            continue
        }
        // The first source being used up starts the second pass once; lastPass ends the loop after
        // it.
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
    // The cast assumes the two passes filled all ten slots.
    @Suppress("UNCHECKED_CAST")
    (ids as Array<String>)
}

/**
 * A one-character chunk gets an extra XOR with 0x77 before the common decoding.
 */
private fun prepareToolMenuActionId(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x77).toChar()
    }
    return chars
}

/**
 * Uses the same scheme as decodeLabel, with a different seven-step mask cycle.
 */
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

/**
 * Builds the installed tool's menu from the entry's state; each item's id comes from stringTable.
 * A click matches the id against toolMenuActionIds and runs the action, with long-running ones
 * launched in GlobalScope. Then, if SelectedItem maps the id to event data, an action event is
 * logged.
 */
@Composable
private fun InstalledToolMenu(entry: ApplicationManagerModelLocalEntryModel, available: Boolean) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val internal = AppSettings.current.internal
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val snackbarManager = LocalSnackbarManager.current
    // The installed build is shown in version labels only when internal settings are enabled and
    // this flag is set.
    val showInstalledBuild = internal.enabled && internal.showInstalledBuild
    // Items that start an action are enabled only while no progress is attached to the entry.
    val idle = entry.progress == null
    val items = ArrayList<DropdownItem<String>>()
    if (entry.settingsModel.resharper != null) {
        items.add(DropdownItem(i18n.tr(stringTable[71]), stringTable[49]))
    }
    // Enabled only for installed entries.
    items.add(DropdownItem(i18n.tr(stringTable[18]), stringTable[72], entry.isInstalled))
    if (available) {
        items.add(DropdownItem(i18n.tr(stringTable[9]), stringTable[60]))
    }
    items.add(DropdownItem.delimiter)
    val defaultUpdate = entry.defaultUpdate
    if (defaultUpdate != null) {
        // An expired or missing license adds a further item with its own id before the regular
        // update item; both show the update's version.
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
    // The rollback, downgrade and skipped-update items each appear only when that target exists
    // and are enabled only while idle.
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
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.error) {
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
                // Ids without a branch run no action, but they still reach the event logging
                // below.
                toolMenuActionIds[9] -> {
                    statisticsManager.event(Counters.UI.ToolSettings, EventAction.Open + EventGenerator.Mouse)
                    navigator.navigate(
                        Screen.InstalledToolSettings(ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId))
                    )
                }
                toolMenuActionIds[1] -> navigator.navigate(
                    Screen.ToolVersions(entry.feedItem.applicationType, entry.feedItem.name)
                )
                toolMenuActionIds[5] -> GlobalScope.launch { updateEntry(applicationManager, entry) }
                toolMenuActionIds[4] -> GlobalScope.launch { rollbackEntry(applicationManager, entry) }
                toolMenuActionIds[8] -> GlobalScope.launch { downgradeEntry(applicationManager, entry) }
                toolMenuActionIds[3] -> GlobalScope.launch { applicationManager.installSkippedUpdate(entry) }
                toolMenuActionIds[7] -> GlobalScope.launch { applicationManager.repair(entry) }
                toolMenuActionIds[0] -> GlobalScope.launch { applicationManager.openInstallLocation(entry) }
                // Uninstall is handed to confirmAndUninstall directly, not launched in a coroutine
                // here.
                toolMenuActionIds[2] -> confirmAndUninstall(snackbarManager, applicationManager, entry)
            }
            // Logged after the action is dispatched; a null mapping means no event is logged.
            SelectedItem.mapValueToEventData(id)?.let {
                statisticsManager.event(event, eventData + EventAction.Action + it)
            }
        },
        { statisticsManager.event(event, eventData + EventAction.Close) },
        { statisticsManager.event(event, eventData + EventAction.Open) },
        anchorIndication = indication,
    ) {
        ToolMenuAnchors.installedToolMenuAnchor()
    }
}

private var branchFlags: IntArray? = null


/**
 * Shows either the version line with a tooltip or, while a visible action runs, its progress bar.
 * A progress of type HIDDEN counts as no progress. A what's-new link follows when the default
 * update has content for it.
 */
@Composable
private fun ToolDescription(model: ApplicationManagerModelLocalEntryModel, opening: Boolean) {
    val i18n = LocalI18n.current
    val selfSettings: SelfSettings = AppSettings.current
    val internalSettings = selfSettings.internal
    val progress = model.progress
    // Detected tools follow showManuallyInstalledBuild, the others showInstalledBuild
    val overrideShowBuild = internalSettings.enabled && if (model.isDetected) internalSettings.showManuallyInstalledBuild else internalSettings.showInstalledBuild
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (progress == null || progress.type() == ActionProgress.ProgressType.HIDDEN) {
                val version = getToolVersion(model.feedItem, overrideShowBuild)
                // Appended only when the entry must be disambiguated and its filter has a quality
                // name; otherwise it is empty.
                val disambiguation =
                    if (model.shouldDisambiguate) {
                        val quality = model.settings?.filter?.quality?.name
                        quality?.let { " ${tra(i18n, stringTable[51], stringTable[24] to it)}" } ?: ""
                    } else ""
                // While opening, a translated note is appended after the version.
                val manually = if (opening) """ ${i18n.tr(stringTable[12])}""" else ""
                // Recomputed only when the release string or the locale changes. A date appears
                // only when both released and expires are non-empty, and it starts with a newline
                // so the tooltip puts it on its own line after the build.
                val releaseDate = remember(model.feedItem.released, i18n.locale) {
                    if (model.feedItem.released.isNotEmpty() && model.feedItem.expires.isNotEmpty()) {
                        val justDate = formatReleasedDate(model.feedItem.released, i18n.locale)
                        "\n" + justDate
                    } else ""
                }
                val text = tra(
                    i18n,
                    stringTable[19],
                    stringTable[0] to "${model.feedItem.build}$releaseDate"
                )
                // The visible text joins version, disambiguation and opening note, while the
                // tooltip carries the build and release date.
                SecondaryText("${version}${disambiguation}${manually}", Modifier.tooltip(text))
            } else {
                ProgressBar(progress)
            }
        }
        val defaultUpdateModel = model.defaultUpdate
        // The link appears only when the default update carries what's-new content.
        if (defaultUpdateModel?.feedItem?.whatsNew != null) {
            Spacer(Modifier.height(0.75.unit))
            WhatsNewInToolLink(model, EventSource.ToolTab)
        }
    }
}

/**
 * For example, null or "" with default "IDE" give "IDE", while "X" stays "X".
 */
internal fun String?.ifNullOrEmpty(defaultValue: String): String =
    if (this.isNullOrEmpty()) defaultValue else this

/**
 * Matches if any one of the display name (custom name or feed name), the version or the build
 * matches under valueMatches.
 */
internal fun ApplicationManagerModelLocalEntryModel.matches(text: String): Boolean =
    valueMatches(settings?.customName.ifNullOrEmpty(feedItem.name), text)
            || valueMatches(feedItem.version, text)
            || valueMatches(feedItem.build, text)
