package compose.jewel

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skija.Codec

@Composable
fun GifAnimation(codec: Codec, scaleX: Float, scaleY: Float, modifier: Modifier = Modifier) {
    val animation = remember(codec) { GifAnimation(codec) }
    LaunchedEffect(animation) {
        // Advance the animation on every frame
        while (true) withFrameNanos { frameTimeNanos ->
            animation.update(frameTimeNanos)
        }
    }
    Canvas(modifier = modifier) {
        withTransform({
            scale(scaleX, scaleY, Offset.Zero)
        }) {
            animation.draw(drawContext.canvas.nativeCanvas)
        }
    }
}
