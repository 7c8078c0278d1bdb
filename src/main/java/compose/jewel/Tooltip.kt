/*
 * Shows hover tooltips in a layer owned by a host. TooltipHost provides a shared list of tooltip
 * draw functions and draws each one after its content, passing the host's maximum width and
 * height. Modifier.tooltip tracks the anchor's root position, the pointer position and whether the
 * pointer is over the anchor. While it is, the modifier adds a positioned content box to the list,
 * and its dispose handler removes that box when hover ends or the anchor leaves composition.
 */
package compose.jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize
import jewel.unit

// Tooltips shown over the window; each entry is drawn with the host's width and height
val LocalTooltips = staticCompositionLocalOf(LocalTooltipsFactory)

@Composable
fun TooltipHost(content: @Composable () -> Unit) {
    // Each host keeps its own list; tooltips register with the nearest host above them.
    val tooltips = remember(calculation = LocalTooltipsFactory)
    BoxWithConstraints {
        CompositionLocalProvider(LocalTooltips provides tooltips, content = content)
        // Drawn after the content in the same box, so tooltips sit on top of it; each draw gets
        // the host's maximum size to position against.
        tooltips.forEach { it(constraints.maxWidth, constraints.maxHeight) }
    }
}

@Composable
fun RichTooltip(content: @Composable () -> Unit) = Surface(
    shape = MaterialTheme.shapes.small,
    elevation = 1.unit,
) {
    Box(Modifier.padding(horizontal = 1.unit, vertical = 0.5.unit)) {
        content()
    }
}

/**
 * A text tooltip is the rich tooltip surface wrapped around TooltipContent for that text.
 */
fun Modifier.tooltip(text: String): Modifier = tooltip {
    RichTooltip {
        Box {
            with(TooltipContent(text)) { invoke() }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.tooltip(content: @Composable () -> Unit): Modifier = composed {
    val tooltips: SnapshotStateList<@Composable (Int, Int) -> Unit> = LocalTooltips.current
    val hovered = remember { mutableStateOf(TooltipAlwaysFalse()) }
    val anchorGlobalPosition = remember { mutableStateOf<Offset?>(null) }
    val hoverLocalPosition = remember { mutableStateOf<Offset?>(null) }
    val contentSize = remember { mutableStateOf(IntSize.Zero) }

    // The tooltip is added only once the anchor has a root position, because the hint position
    // depends on it.
    if (hovered.value && anchorGlobalPosition.value != null) {
        // Remembered per content, so recompositions keep the same lambda and the effect below does
        // not re-register it.
        val hintContainer: @Composable (Int, Int) -> Unit = remember(content) {
            { containerWidth, containerHeight ->
                Box(
                    Modifier
                        .offset(
                            TooltipHintContainerPosition(
                                containerWidth,
                                containerHeight,
                                anchorGlobalPosition,
                                hoverLocalPosition,
                                contentSize,
                            )
                        )
                        .onSizeChanged(TooltipContentSizeSetter(contentSize))
                ) {
                    content()
                }
            }
        }
        // Adds the hint when this branch enters composition. When hover ends, the branch leaves
        // composition and TooltipOnDispose removes the hint again.
        DisposableEffect(hintContainer) {
            tooltips.add(hintContainer)
            TooltipOnDispose(tooltips, hintContainer)
        }
    }

    this
        .onGloballyPositioned { anchorGlobalPosition.value = it.positionInRoot() }
        .onPointerEvent(PointerEventType.Enter) {
            // The first pointer's position, taken relative to the anchor; Move events keep
            // updating it while the pointer stays over the anchor.
            hoverLocalPosition.value = it.changes.first().position
            hovered.value = true
        }
        .onPointerEvent(PointerEventType.Move) { hoverLocalPosition.value = it.changes.first().position }
        .onPointerEvent(PointerEventType.Exit) { hovered.value = false }
}
