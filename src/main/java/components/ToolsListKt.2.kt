package components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.mouseEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.demo.LocalI18n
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

val LocalViewportSize: ProvidableCompositionLocal<IntSize> = compositionLocalOf { IntSize.Zero }

val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> = compositionLocalOf { ScrollState(0) }

private val DEFAULT_TOOL_ICON_SIZE = 20.dp

// String table, assigned when the file is initialized.
private lateinit var strings: Array<String>

public typealias OnClick = () -> Unit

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
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current

    val hover = remember { mutableStateOf(false) }
    val yOffset by remember { mutableStateOf(0f) }
    var positionInList by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }
    var lastEvent by remember { mutableStateOf<MouseEvent?>(null) }

    Row(
        modifier = modifier
            .pointerInput(Unit) {
                forEachGesture {
                    awaitPointerEventScope {
                        lastEvent = awaitPointerEvent().mouseEvent
                    }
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
                height = (coordinates.size / density.toInt()).height
            }
            .testTag(name)
    ) {
        Row(
            modifier = Modifier
                .width(APP_HORIZONTAL_PADDING)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Center,
        ) {
            if (draggable && selected && !hover.value) {
                Icon(
                    Icon.drag,
                    strings[69],
                    Modifier.size(2.unit).cursor(Cursor.Hand),
                    MaterialTheme.colors.onSurface,
                )
            }
        }

        Row(
            modifier = Modifier.width(DEFAULT_TOOL_ICON_SIZE),
            horizontalArrangement = Arrangement.End,
        ) {
            ImageFromDataUrl(iconUrl, name + strings[54], Modifier.size(iconSize))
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
                        val text = with(AnnotatedString.Builder(name)) {
                            vendor?.let {
                                pushStyle(
                                    MaterialTheme.typography.body2.toSpanStyle().copy(
                                        color = SECONDARY_TEXT_COLOR.current(),
                                        fontWeight = FontWeight.Normal,
                                    )
                                )
                                append(" ")
                                append(i18n.tra(strings[25], strings[31] to it.name))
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

                    action?.let { action ->
                        Row {
                            action()
                        }
                    }
                }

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
