/*
 * Plays a multi-frame image decoded by a Skia Codec. The composable keeps one GifAnimation per
 * codec, feeds it display-frame times from an endless LaunchedEffect loop, and draws it on a
 * Canvas scaled from the origin. Each update writes a frame index to Compose state, which causes a
 * redraw that decodes that frame.
 */
package compose.jewel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Image

/**
 * 用于播放文件中的动画
 */
internal class GifAnimation(private val codec: Codec) {
    private val bitmap = Bitmap().apply { allocPixels(codec.imageInfo) }
    /**
     * Codec frame durations are milliseconds; scaling to nanoseconds matches the withFrameNanos
     * timestamps passed to update.
     */
    private val durations = codec.framesInfo.map { it.duration * 1_000_000L }
    private val totalDuration = durations.sum()
    /**
     * -1 means not started; the first update call becomes time zero.
     */
    private var startTime: Long = -1
    private var lastFrame = 0
    private var lastDuration: Long = 0

    internal var frame by mutableStateOf(0)

    /**
     * 根据时间更新 [frame]，可在任意时刻调用
     */
    fun update(nanoTime: Long) {
        if (startTime == -1L) startTime = nanoTime
        // With durations 100ms and 100ms, 250ms elapsed wraps to 50ms, giving frame 0; a zero
        // total pins the time at 0.
        val duration = if (totalDuration > 0) (nanoTime - startTime) % totalDuration else 0
        frame = frameOf(duration)
    }

    /**
     * Resumes the search from the cached frame and its start time, so steady playback checks one
     * or two frames instead of scanning from the start.
     */
    private fun frameOf(duration: Long): Int {
        // the time wrapped around: search from the first frame again
        if (duration < lastDuration) {
            lastFrame = 0
            lastDuration = 0
        }
        var newStart = lastDuration
        for (i in lastFrame..durations.lastIndex) {
            if (newStart + durations[i] > duration) {
                lastFrame = i
                lastDuration = newStart
                return i
            }
            newStart += durations[i]
        }
        // Reached when no frame covers the time, such as an empty frame list.
        lastFrame = 0
        lastDuration = 0
        return 0
    }

    fun draw(canvas: Canvas) {
        // Decodes the current frame into the single reused bitmap on every draw.
        codec.readPixels(bitmap, frame)
        Image.makeFromBitmap(bitmap).use { canvas.drawImage(it, 0f, 0f) }
    }
}

@Composable
fun GifAnimation(codec: Codec, scaleX: Float, scaleY: Float, modifier: Modifier = Modifier) {
    val animation = remember(codec) { GifAnimation(codec) }
    LaunchedEffect(animation) {
        // Advance the animation on every frame
        while (true) withFrameNanos { frameTimeNanos ->
            animation.update(frameTimeNanos)
        }
    }
    androidx.compose.foundation.Canvas(modifier = modifier) {
        withTransform({
            scale(scaleX, scaleY, Offset.Zero)
        }) {
            animation.draw(drawContext.canvas.nativeCanvas)
        }
    }
}
