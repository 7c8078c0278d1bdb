/*
 * Draws a loading row with a circular spinner sized from the body2 font, optionally followed by
 * content shown in that same text style. The text overload turns its string into content and hands
 * it to the slot overload, so an empty string gives a bare spinner.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import jewel.unit

@Composable
fun Loader(
    text: String = "",
    color: Color = MaterialTheme.colors.primary,
) {
    // Empty text yields null rather than an empty lambda, so no spacer is added after the spinner.
    val content: (@Composable () -> Unit)? = if (text.isNotEmpty()) {
        {
            Spacer(Modifier.width(0.5.unit))
            Text(text)
        }
    } else null

    Loader(color, content)
}

@Composable
fun Loader(
    color: Color = MaterialTheme.colors.primary,
    content: (@Composable () -> Unit)? = null,
) {
    val textStyle = MaterialTheme.typography.body2

    Row(
        modifier = Modifier.heightIn(min = 3.unit),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The diameter reuses the font size number as dp plus two, so a 14sp body2 gives a 16dp
        // spinner.
        CircularProgressIndicator(
            modifier = Modifier.size((textStyle.fontSize.value + 2).dp),
            color = color,
            strokeWidth = 0.2.unit,
        )

        content?.let {
            // Content inherits body2, the style that set the spinner's size, so text sits in scale
            // beside it.
            CompositionLocalProvider(LocalTextStyle provides textStyle) {
                content()
            }
        }
    }
}
