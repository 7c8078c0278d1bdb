package compose.jewel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.skija.Bitmap
import org.jetbrains.skija.Canvas
import org.jetbrains.skija.Codec
import org.jetbrains.skija.Image

/**
 * 用于播放文件中的动画
 */
internal class GifAnimation(private val codec: Codec) {
    private val bitmap = Bitmap().apply { allocPixels(codec.imageInfo) }
    private val durations = codec.framesInfo.map { it.duration * 1_000_000L }
    private val totalDuration = durations.sum()
    private var startTime: Long = -1
    private var lastFrame = 0
    private var lastDuration: Long = 0

    internal var frame by mutableStateOf(0)

    /**
     * 根据时间更新 [frame]，可在任意时刻调用
     */
    fun update(nanoTime: Long) {
        if (startTime == -1L) startTime = nanoTime
        val duration = (nanoTime - startTime) % totalDuration
        frame = frameOf(duration)
    }

    private fun frameOf(duration: Long): Int {
        var newStart = lastDuration
        for (i in lastFrame..durations.lastIndex) {
            if (newStart >= duration) {
                lastFrame = i
                lastDuration = newStart
                return i
            }
            newStart += durations[i]
        }
        lastFrame = 0
        lastDuration = 0
        return 0
    }

    fun draw(canvas: Canvas) {
        codec.readPixels(bitmap, frame)
        canvas.drawImage(Image.makeFromBitmap(bitmap), 0f, 0f)
    }
}
