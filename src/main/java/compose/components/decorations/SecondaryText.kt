/*
 * Renders text in a secondary color taken from SECONDARY_TEXT_COLOR, by default in the theme's
 * body2 style, passing modifier and alignment through to Text.
 */
package compose.components.decorations

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import unnamed.SECONDARY_TEXT_COLOR

@Composable
fun SecondaryText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.body2,
    align: TextAlign? = null,
) {
    Text(
        text = text,
        modifier = modifier,
        color = SECONDARY_TEXT_COLOR.current(),
        textAlign = align,
        style = style,
    )
}
