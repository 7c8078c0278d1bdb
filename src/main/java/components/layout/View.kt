/*
 * Builds the standard screen layout: a header with a back link and the current screen's title, a
 * body that fills the leftover height, and an optional animated footer. View stacks ViewHeader,
 * ViewBody and ViewFooter in one column. The header reads the navigator and app settings from
 * composition locals, so both must be provided above any View. Default paddings come from shared
 * app constants.
 */
package components.layout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.ui.window.WindowScope
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import compose.AppSettings
import compose.components.Link
import compose.components.decorations.defaultEnterTransition
import compose.components.decorations.defaultExitTransition
import compose.components.decorations.defaultTween
import compose.components.decorations.focusableOnClick
import jewel.JewelTheme
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.expand
import navigation.backLabel
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.HEADER_BACKGROUND

/**
 * Default padding around body content, handed to ViewBody, which applies it either through
 * ScrollableColumn or around a plain column.
 */
val DefaultViewContentPaddings = PaddingValues(
    horizontal = APP_HORIZONTAL_PADDING,
    vertical = APP_VERTICAL_PADDING
)

/**
 * Default footer padding; View appends it after the caller's footerModifier, so anything set
 * earlier in that modifier, such as a background, also covers the padded area.
 */
val DefaultViewFooterPaddings = PaddingValues(
    horizontal = APP_HORIZONTAL_PADDING,
    vertical = APP_VERTICAL_PADDING
)


/**
 * A null footerContent removes the footer entirely. With content present, footerVisible only
 * animates the footer in or out while it stays in the composition.
 */
@Composable
fun View(
    footerModifier: Modifier = Modifier,
    footerVisible: Boolean = true,
    footerPaddings: PaddingValues = DefaultViewFooterPaddings,
    footerContent: (@Composable () -> Unit)? = null,
    contentPaddings: PaddingValues = DefaultViewContentPaddings,
    contentScrollable: Boolean = true,
    content: @Composable (() -> Unit),
) {
    Column(
        modifier = Modifier.focusableOnClick(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ViewHeader()
        // Modifier.weight exists only in ColumnScope, so it is built here inside the Column.
        // Weight 1 gives the body all height left after the header and the footer.
        ViewBody(contentPaddings, Modifier.weight(1f), contentScrollable, content)
        footerContent?.also { footerContent ->
            ViewFooter(
                modifier = footerModifier.padding(footerPaddings),
                visible = footerVisible,
                content = footerContent
            )
        }
    }
}

/**
 * With draggable set, the top strip lets the user drag the window from LocalApplicationWindow, and
 * that window must be non-null or the !! throws. Otherwise the strip is a full-width
 * header-coloured row, one APP_VERTICAL_PADDING tall.
 */
@Composable
fun ViewTopSpacer(draggable: Boolean = false) {
    if (draggable) {
        val frame = LocalApplicationWindow.current.window!!
        // WindowDraggableArea is an extension on WindowScope, so the frame is wrapped in an
        // anonymous WindowScope to call it. It is given no content.
        object : WindowScope { override val window = frame }.WindowDraggableArea { }
    } else {
        Row(
            modifier = Modifier
                .background(HEADER_BACKGROUND)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Spacer(modifier = Modifier.height(APP_VERTICAL_PADDING))
        }
    }
}

@Composable
fun ViewHeader() {
    val navigator = LocalNavigator.current
    val settings = AppSettings.current

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The window-mode setting decides whether the top strip can drag the window.
        ViewTopSpacer(settings.ui.windowMode)
        Box(
            modifier = Modifier
                .background(HEADER_BACKGROUND),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                JewelTheme(true) {
                    // The back link shows the navigator's back label and calls goBack on click.
                    // Its expand icon is turned 180 degrees and shifted 6dp right.
                    Link(
                        navigator.backLabel,
                        Modifier.padding(start = 15.dp),
                        onClick = { navigator.goBack() },
                        leadingIcon = Icon.expand,
                        leadingIconSize = 12.dp,
                        leadingIconModifier = Modifier.offset(x = 6.dp, y = 0.dp).rotate(-180f),
                        style = MaterialTheme.typography.body2
                    )
                }
                Spacer(Modifier.height(1.unit))
                // The title comes from the navigator's current entry, so the header changes with
                // each screen.
                Text(
                    text = navigator.current.value.title,
                    modifier = Modifier.padding(
                        start = APP_HORIZONTAL_PADDING,
                        top = 0.unit,
                        end = APP_HORIZONTAL_PADDING,
                        bottom = APP_VERTICAL_PADDING
                    ).fillMaxWidth(),
                    color = Color.White,
                    style = MaterialTheme.typography.h1
                )
            }
        }
        // Separates the header from the body.
        Divider()
    }
}

@Composable
fun ViewFooter(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Each transition joins the default enter or exit transition with a slide to or from the
    // footer offsets, both on the same IntOffset tween.
    AnimatedVisibility(
        visible = visible,
        enter = defaultEnterTransition + slideIn(
            initialOffset = ViewFooterSlideInOffset(),
            animationSpec = defaultTween<IntOffset>()
        ),
        exit = defaultExitTransition + slideOut(
            targetOffset = ViewFooterSlideOutOffset(),
            animationSpec = defaultTween<IntOffset>()
        ),
    ) {
        Column {
            // The divider sits inside the animated block, so it appears and disappears together
            // with the footer.
            Divider()
            // The caller's modifier goes on the Row, not on the animated container, so its padding
            // travels with the slide.
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                content()
            }
        }
    }
}

@Composable
fun ViewBody(
    paddingValues: PaddingValues,
    modifier: Modifier = Modifier,
    contentScrollable: Boolean = true,
    content: @Composable () -> Unit
) {
    // The scrollable path leaves padding to ScrollableColumn. The plain path pads after the
    // caller's modifier, so the weight passed from View still applies first.
    when (contentScrollable) {
        true -> ScrollableColumn(
            modifier = modifier,
            padding = paddingValues,
            content = content
        )

        else -> Column(modifier = modifier.padding(paddingValues)) {
            content()
        }
    }
}
/**
 * No horizontal inset, with 2.5 units above and below the line.
 */
val ViewDelimiterDefaultPadding = PaddingValues(
    horizontal = 0.unit, vertical = 2.5.unit
)

@Composable
fun ViewDelimiter(padding: PaddingValues = ViewDelimiterDefaultPadding) {
    Divider(Modifier.padding(padding))
}
