/*
 * Builds a two-tab switch: a horizontally scrollable tab row with an animated underline, above a
 * content area that slides between the two tabs. TabSwitch owns the active position; mouse clicks,
 * and Left or Right keys while the row has focus, both go through onSwitch, which updates that
 * position and reports it along with its EventGenerator. The row is measured by a SubcomposeLayout
 * whose tab positions drive both the underline and TabSwitchScrollableTabData, which scrolls the
 * selected tab into view. TabSwitchContent animates a pixel offset between zero and the area's
 * width, and keeps each side composed only while part of it can be on screen.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.jewel.Cursor
import compose.jewel.cursor
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ordinal doubles as the tab index, so the order must stay LEFT (0) then RIGHT (1).
 */
enum class POSITIONS { LEFT, RIGHT }

val DEFAULT_TAB_HEIGHT: Dp = 5.unit

val defaultTabSwitchContentPadding: PaddingValues = PaddingValues(horizontal = 2.unit, vertical = 1.unit)

/**
 * Where a laid-out tab starts in the row, and how wide it is.
 */
class TabSwitchTabPosition(val left: Dp, val width: Dp)

// Keeps the selected tab scrolled into view, as the material scrollable tab row does
class TabSwitchScrollableTabData(private val scrollState: ScrollState, private val coroutineScope: CoroutineScope) {
    // The tab last scrolled for; null before the first layout, so the first call always scrolls.
    private var selectedTab: Int? = null

    fun onLaidOut(density: Density, edgeOffset: Int, tabPositions: List<TabSwitchTabPosition>, selectedTab: Int) {
        // Layout passes happen often; only a change of selection scrolls, so a manual scroll is
        // not undone on each pass.
        if (this.selectedTab == selectedTab) return
        this.selectedTab = selectedTab
        // An index outside the positions is remembered but causes no scroll.
        val tab = tabPositions.getOrNull(selectedTab) ?: return
        val offset = with(density) {
            val last = tabPositions.last()
            val totalWidth = (last.left + last.width).roundToPx() + edgeOffset
            val visibleWidth = totalWidth - scrollState.maxValue
            // Scroll offset that centres the tab, clamped to the scrollable range. Example: tabs
            // end at 400 px, edgeOffset 0, maxValue 100, so 300 px are visible; a tab at 250 px,
            // 100 px wide, gives 250 - (150 - 50) = 150, which is clamped to 100.
            val centered = tab.left.roundToPx() - (visibleWidth / 2 - tab.width.roundToPx() / 2)
            centered.coerceIn(0, (totalWidth - visibleWidth).coerceAtLeast(0))
        }
        // Skips the animation when the row is already at the target.
        if (scrollState.value != offset) {
            coroutineScope.launch { scrollState.animateScrollTo(offset) }
        }
    }
}

/**
 * Measures the content with unbounded constraints but reports a 0×0 size, so the content takes no
 * room in its parent; placing it is left to TabSwitchPlacement.
 */
fun withoutSizeConstraints(modifier: Modifier): Modifier = modifier.layout { measurable, _ ->
    val placeable = measurable.measure(Constraints())
    layout(0, 0, placementBlock = TabSwitchPlacement(placeable))
}

@Composable
internal fun TabSwitchContentPart(modifier: Modifier, item: TabSwitchItem) {
    // A scrollable item gets its own vertical scroll state, remembered at this call site.
    val scroll = if (item.scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
    Column(modifier.fillMaxSize().then(scroll).padding(item.contentPadding)) {
        item.content()
    }
}

@Composable
private fun TabSwitchTab(item: TabSwitchItem, selected: Boolean, onClick: () -> Unit) {
    // The transition on `selected` animates the label colour: full onSurface when selected, medium
    // alpha otherwise.
    val transition = updateTransition(selected)
    val color by transition.animateColor(transitionSpec = { TabSwitchTabColor(this) }) {
        if (it) MaterialTheme.colors.onSurface else MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium)
    }
    // A disabled item ignores clicks and does not show the hand cursor.
    Box(
        item.modifier
            .clickable(enabled = item.enabled, onClick = onClick)
            .cursor(Cursor.Hand, item.enabled)
            .padding(vertical = 1.unit)
    ) {
        CompositionLocalProvider(LocalContentColor provides color) {
            TabSwitchLabel(item.title, if (selected) FontWeight.Bold else FontWeight.Normal, item.badge)
        }
    }
}

@Composable
fun TabSwitch(
    item1: TabSwitchItem,
    item2: TabSwitchItem,
    onActiveTabChanged: (POSITIONS, EventGenerator) -> Unit,
    initialActiveTab: POSITIONS = POSITIONS.LEFT,
    gap: Dp = 3.unit,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // Keyed on initialActiveTab, so a new initial value from the caller resets the active tab;
    // otherwise the user's choice survives recomposition.
    var active by remember(initialActiveTab) { mutableStateOf(initialActiveTab) }
    // The single path for tab changes: it updates local state first, then notifies the caller.
    val onSwitch: (POSITIONS, EventGenerator) -> Unit = { position, generator ->
        active = position
        onActiveTabChanged(position, generator)
    }
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    // Recreated only when the scroll state or scope change, so its remembered selection survives
    // recomposition.
    val scrollableTabData = remember(scrollState, scope) { TabSwitchScrollableTabData(scrollState, scope) }
    // Rebuilt on every composition from the current position.
    val keyboardToggle = TabSwitchKeyboardToggle(onSwitch, active)

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(DEFAULT_TAB_HEIGHT)
                .onKeyEvent {
                    // Only key-down of Left or Right is consumed, and both call the same
                    // keyboardToggle with no direction.
                    if (it.type == KeyEventType.KeyDown && (it.key == Key.DirectionLeft || it.key == Key.DirectionRight)) {
                        keyboardToggle()
                        true
                    } else false
                }
                .focusable(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the tabs the remaining width, so trailing content sits at the end of
            // the row; horizontalScroll lets the tabs scroll when that width is too small.
            SubcomposeLayout(
                Modifier.weight(1f).wrapContentSize(Alignment.CenterStart).horizontalScroll(scrollState),
                TabSwitchScrollableTabRowContent(
                    edgePadding = 0.dp,
                    tabDelimiter = gap,
                    tabs = {
                        TabSwitchTab(item1, active == POSITIONS.LEFT, TabSwitchMouseLeft(onSwitch))
                        TabSwitchTab(item2, active == POSITIONS.RIGHT, TabSwitchMouseRight(onSwitch))
                    },
                    scrollableTabData = scrollableTabData,
                    selectedTabIndex = active.ordinal,
                    indicator = { tabPositions ->
                        val position = tabPositions[active.ordinal]
                        val left by animateDpAsState(position.left)
                        val width by animateDpAsState(position.width)
                        Box(
                            Modifier
                                .fillMaxSize()
                                .wrapContentSize(Alignment.BottomStart)
                                .offset(x = left)
                                .width(width)
                                .height(2.dp)
                                .background(MaterialTheme.colors.primary)
                        )
                    },
                )
            )
            if (trailingContent != null) {
                trailingContent()
            }
        }
        // The content area takes all the height below the tab row.
        TabSwitchContent(item1, item2, active)
    }
}

@Composable
private fun TabSwitchContent(item1: TabSwitchItem, item2: TabSwitchItem, active: POSITIONS) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The width of one side, in pixels; the slide offset runs from 0 up to this value.
        val singlePartWidth = constraints.maxWidth
        // Animates from 0 (left shown) to the full width (right shown). Example: at 800 px,
        // halfway through a switch the offset is 400 and both sides are composed.
        val absoluteOffset by animateFloatAsState(if (active == POSITIONS.LEFT) 0f else singlePartWidth.toFloat())
        // The left side stays composed while it is active or until the offset reaches the full
        // width; the transitions are None because the movement comes from the offset, not from the
        // visibility animation.
        AnimatedVisibility(
            active == POSITIONS.LEFT || absoluteOffset < singlePartWidth,
            enter = EnterTransition.None,
            exit = ExitTransition.None,
        ) {
            with(TabSwitchContentLeft(absoluteOffset, item1)) { invoke() }
        }
        // The right side is composed while it is active or while the offset is above 0.
        AnimatedVisibility(
            active == POSITIONS.RIGHT || absoluteOffset > 0f,
            enter = EnterTransition.None,
            exit = ExitTransition.None,
        ) {
            with(TabSwitchContentRight(absoluteOffset, singlePartWidth, item2)) { invoke() }
        }
    }
}
