/*
 * Wraps the Material button composables in one call that picks a filled, text or outlined variant
 * from boolean flags. Whichever variant it renders gets the same minimum height, hand cursor,
 * elevation, shape and padding, with a single Text label in the given style. Explicit colors
 * replace the defaults; otherwise danger switches the content color to the theme's error color,
 * but only for text and outlined buttons.
 */
package jewel

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import compose.jewel.Cursor
import compose.jewel.cursor

/**
 * Two units of horizontal padding and none vertically, so the button's height comes from minHeight
 * rather than from padding.
 */
val buttonPaddingValues: PaddingValues = PaddingValues(horizontal = 2.unit, vertical = 0.unit)

/**
 * Elevation defaults to zero in every state, so buttons render flat unless a caller passes its own
 * ButtonElevation.
 */
@Composable
fun Button(
  textContent: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  shape: CornerBasedShape = MaterialTheme.shapes.small,
  minHeight: Dp = 3.unit,
  contentPadding: PaddingValues = buttonPaddingValues,
  contentStyle: TextStyle = MaterialTheme.typography.body2,
  elevation: ButtonElevation? = ButtonDefaults.elevation(
    defaultElevation = 0.dp,
    pressedElevation = 0.dp,
    disabledElevation = 0.dp,
  ),
  enabled: Boolean = true,
  primary: Boolean = false,
  text: Boolean = false,
  danger: Boolean = false,
  colors: ButtonColors? = null,
) {
  // Flags are checked in order: primary wins when both primary and text are true, and if neither
  // is set the outlined variant is used.
  when {
    primary -> {
      // A primary button ignores danger and uses buttonColors unless colors is given.
      androidx.compose.material.Button(
        onClick = onClick,
        modifier = modifier
          .heightIn(min = minHeight)
          .cursor(Cursor.Hand, enabled = enabled),
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: ButtonDefaults.buttonColors(),
        contentPadding = contentPadding,
      ) {
        Text(
          text = textContent,
          style = contentStyle,
        )
      }
    }
    text -> {
      androidx.compose.material.TextButton(
        onClick = onClick,
        modifier = modifier
          .heightIn(min = minHeight)
          .cursor(Cursor.Hand, enabled = enabled),
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: when (danger) {
          // With danger set, the text-button defaults are kept and only the content color becomes
          // the theme's error color.
          true -> ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.error)
          else -> ButtonDefaults.textButtonColors()
        },
        contentPadding = contentPadding,
      ) {
        Text(
          text = textContent,
          style = contentStyle,
        )
      }
    }
    else -> {
      // The outlined variant is the fallback and takes danger the same way as the text variant.
      androidx.compose.material.OutlinedButton(
        onClick = onClick,
        modifier = modifier
          .heightIn(min = minHeight)
          .cursor(Cursor.Hand, enabled = enabled),
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: when (danger) {
          true -> ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.error)
          else -> ButtonDefaults.outlinedButtonColors()
        },
        contentPadding = contentPadding,
      ) {
        Text(
          text = textContent,
          style = contentStyle,
        )
      }
    }
  }
}
