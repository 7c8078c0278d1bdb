/*
 * Draws one string in the Material body1 style using the surrounding content color, dimmed to the
 * disabled alpha when enabled is false.
 */
package jewel

import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Label(
    text: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The base color comes from whatever LocalContentColor the caller provides; disabling only
    // replaces its alpha.
    val color =
        if (enabled) LocalContentColor.current
        else LocalContentColor.current.copy(alpha = ContentAlpha.disabled)

    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = MaterialTheme.typography.body1
    )
}
