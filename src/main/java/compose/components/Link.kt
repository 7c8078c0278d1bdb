/*
 * Wraps jewel.Link so callers get the app's hover color without passing it, forwarding all ten
 * parameters unchanged and adding the value of LINK_HOVER_COLOR.current() as hoverColor. The
 * external default comes from url, so only a non-null, non-empty url marks the link external.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import unnamed.LINK_HOVER_COLOR

/**
 * Text link delegating to jewel.Link, using [LINK_HOVER_COLOR] as its hover color.
 */
@Composable
fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier = Modifier,
    external: Boolean = url.isNullOrEmpty().not(),
    style: TextStyle = MaterialTheme.typography.body1,
) {
    // With url = null or "", external defaults to false, but a caller may still pass external =
    // true explicitly, and jewel.Link receives whichever value results.
    jewel.Link(
        text = text,
        modifier = modifier,
        url = url,
        onClick = onClick,
        enabled = enabled,
        leadingIcon = leadingIcon,
        leadingIconSize = leadingIconSize,
        leadingIconModifier = leadingIconModifier,
        external = external,
        style = style,
        hoverColor = LINK_HOVER_COLOR.current()
    )
}
