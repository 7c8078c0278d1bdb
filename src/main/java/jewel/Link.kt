/*
 * Draws a clickable text link as a row holding an optional leading icon, the text and an optional
 * trailing external-link icon. A click runs the caller's callback and then, if a URL is given,
 * opens it through the OS integration read from the composition. Hover is tracked in remembered
 * state only when the link is enabled and a hover color is given, and it picks the text color.
 * Disabled links use the surface content color at disabled alpha. Color, alpha and style are
 * provided as composition locals, so the icons and text inside share them.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.demo.LocalOsIntegration

import compose.jewel.Cursor
import compose.jewel.cursor

import jewel.icons.Icon
import jewel.icons.icon.externalLink

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier = Modifier,
    external: Boolean = false,
    style: TextStyle = MaterialTheme.typography.body1,
    color: Color = MaterialTheme.colors.secondary,
    hoverColor: Color? = null,
) {

    val os = LocalOsIntegration.current

    // Stays false unless the pointer filter below is attached, so hoverColor has no effect when
    // the link is disabled or hoverColor is null.
    var hovered by remember {
        mutableStateOf(false)
    }

    // Inside the click handler, onClick runs before the URL is opened, and both run when both are
    // given.
    Row(
        modifier = modifier
            .clickable(enabled, role = Role.Button, onClick = {
                onClick?.invoke()

                url?.also(os::openUrl)
            })
            .cursor(Cursor.Hand, enabled)
            .let { modifier ->
                if (enabled && hoverColor != null) {
                    // Both handlers return false so the move events are not consumed and other
                    // pointer handlers still see them.
                    modifier.pointerMoveFilter(
                        onExit = {
                            hovered = false

                            false
                        },
                        onEnter = {
                            hovered = true

                            false
                        }
                    )
                } else {
                    modifier
                }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = {
            val textColor = when {
                // For example, an enabled link that is hovered with a red hoverColor shows red;
                // with a null hoverColor it keeps color even while hovered.
                enabled -> if (hovered && hoverColor != null) hoverColor else color
                else -> MaterialTheme.colors.onSurface
            }

            val alpha = when {
                enabled -> ContentAlpha.high
                else -> ContentAlpha.disabled
            }

            CompositionLocalProvider(
                LocalContentAlpha provides alpha,
                LocalContentColor provides textColor,
                LocalTextStyle provides style
            ) {
                if (leadingIcon != null) {
                    // The icon has no content description. Its size falls back to the provided
                    // style's font size value read as dp, so 14.sp text gives a 14.dp icon.
                    androidx.compose.material.Icon(
                        leadingIcon,
                        null,
                        modifier = leadingIconModifier.size(leadingIconSize ?: LocalTextStyle.current.fontSize.value.dp)
                    )

                    Spacer(Modifier.width(1.unit))
                }

                // The nested row keeps the text and the external icon together as one item after
                // the leading icon.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text, style = style)

                    if (external) {
                        Spacer(Modifier.width(0.25.unit))

                        ExternalLinkIcon()
                    }
                }
            }
        }
    )
}

@Composable
fun ExternalLinkIcon(
    modifier: Modifier = Modifier
) {
    // The icon is sized two dp above the current font size, so 14.sp text gives a 16.dp icon.
    androidx.compose.material.Icon(
        Icon.externalLink, "m[K".decode(),
        modifier = modifier.size(LocalTextStyle.current.fontSize.value.dp + 2.dp)
    )
}

private fun String.decode(): String = ""
