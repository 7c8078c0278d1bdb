/*
 * Draws an inline loading spinner: a ring stroked with a sweep gradient that spins while its
 * stroke width pulses. Two remembered Animatable values, each started by its own LaunchedEffect,
 * drive the motion, and the Canvas reads their current values to rotate the ring and size its
 * stroke. The default brush is picked from the two gradients below by the Material theme's
 * lightness.
 */
package jewel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
public fun LoaderInline(
    size: Dp,
    brush: Brush = if (MaterialTheme.colors.isLight) lightThemeGradient else darkThemeGradient,
    modifier: Modifier = Modifier,
) {

    // Stroke width in dp, starting at 1.
    val strokeWidth = remember { Animatable(1f) }
    val angle = remember { Animatable(0f) }

    // Pulses from 1 to about 1.417 dp over 850 ms, then back again, forever.
    LaunchedEffect(strokeWidth) {
        strokeWidth.animateTo(
            1.7f / 1.2f, infiniteRepeatable(
                tween(
                    (1000 * 0.85).toInt(),
                    easing = CubicBezierEasing(0.68f, 0f, 0.74f, 0.74f)
                ),
                RepeatMode.Reverse
            )
        )
    }

    // One linear turn per second; the default repeat mode restarts from 0, which looks seamless
    // because 360 degrees matches 0.
    LaunchedEffect(angle) {
        angle.animateTo(
            360f, infiniteRepeatable(
                tween((1000 * 1).toInt(), easing = LinearEasing),
            )
        )
    }

    Canvas(
        Modifier
            .size(size)
            .rotate(angle.value)
            .then(modifier)
    ) {
        // With size 20.dp and a 1 dp stroke, the circle radius is 9 dp, so the centred stroke
        // spans 8.5 to 9.5 dp and stays inside the canvas.
        val radius = (size / 2).toPx()
        val strokeWidthPx = strokeWidth.value.dp.toPx()
        val strokeRadius = radius - strokeWidthPx
        val center = Offset(radius, radius)
        drawCircle(brush, strokeRadius, center, style = Stroke(strokeWidthPx))
    }
}


/**
 * First and last stops match, so the sweep has no seam where it wraps.
 */
val lightThemeGradient = Brush.sweepGradient(
    0.00f to Color(0xffff00eb),
    0.20f to Color(0xffbd3bff),
    0.40f to Color(0xff008eff),
    0.60f to Color(0xff58ba00),
    0.80f to Color(0xfff48700),
    1.00f to Color(0xffff00eb),
)

val darkThemeGradient = Brush.sweepGradient(
    0.00f to Color(0xFFff2eef),
    0.20f to Color(0xFFd178ff),
    0.40f to Color(0xFF289fff),
    0.60f to Color(0xFF88d444),
    0.80f to Color(0xFFffe000),
    1.00f to Color(0xFFff2eef),
)
