/*
 * Draws a thin, full-width gradient strip pinned to the top or bottom edge of the enclosing Box.
 * TopBlinker and BottomBlinker both delegate to Blinker. Each picks its edge alignment and swaps
 * the gradient's end colors, so the theme surface color sits at the box edge and fades to
 * transparent toward the middle.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import jewel.unit

val DEFAULT_BLINKER_HEIGHT = 2.5.unit

@Composable
fun BoxScope.TopBlinker(
    height: Dp,
    zIndex: Float = 1f
) = Blinker(
    height,
    Alignment.TopCenter,
    MaterialTheme.colors.surface,
    Color.Transparent,
    zIndex
)

@Composable
fun BoxScope.BottomBlinker(
    height: Dp,
    zIndex: Float = 1f
) = Blinker(
    height,
    Alignment.BottomCenter,
    Color.Transparent,
    MaterialTheme.colors.surface,
    zIndex
)

/**
 * The vertical gradient runs from fromColor at the strip's top to toColor at its bottom. The
 * default zIndex of 1 draws the strip above Box siblings left at zIndex 0.
 */
@Composable
fun BoxScope.Blinker(
    height: Dp,
    alignment: Alignment,
    fromColor: Color,
    toColor: Color,
    zIndex: Float = 1F
) = Spacer(
    Modifier
        .align(alignment)
        .zIndex(zIndex)
        .background(
            Brush.verticalGradient(
                listOf(fromColor, toColor)
            )
        )
        .height(height)
        .fillMaxWidth()
)
