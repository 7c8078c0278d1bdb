package compose.components.snackbars

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ripple based on the content color, with the light/dark flag of the theme reversed
private class SnackbarRippleTheme : RippleTheme {
  @Composable override fun defaultColor(): Color = RippleTheme.defaultRippleColor(LocalContentColor.current, !MaterialTheme.colors.isLight)

  @Composable override fun rippleAlpha(): RippleAlpha = RippleTheme.defaultRippleAlpha(LocalContentColor.current, !MaterialTheme.colors.isLight)
}
