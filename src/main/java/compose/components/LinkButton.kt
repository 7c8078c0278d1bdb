package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * A simple alias for [Link] that sets a default text style
 * (body2 instead of body1 of Link).
 */
@Composable
fun LinkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    external: Boolean = false,
    style: TextStyle = MaterialTheme.typography.body2,
) {
    Link(
        text,
        modifier = modifier,
        enabled = enabled,
        external = external,
        style = style,
        onClick = remember(onClick) { { onClick() } }
    )
}
