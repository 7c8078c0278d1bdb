/*
 * Builds tiny GIF codecs in memory to check how GifAnimation picks a frame from elapsed time. It
 * also composes Elements.Img with a loader whose load never returns. GifAnimation.update takes
 * absolute times in nanoseconds, and frame is read after each call.
 */
package compose.jewel

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import kotlinx.coroutines.awaitCancellation
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class HtmlImagesTest {
    /** A 1x1 GIF of [frames] frames, each shown for [delay] hundredths of a second. */
    private fun gif(frames: Int, delay: Int): Codec {
        val head = "GIF89a".toByteArray() + byteArrayOf(1, 0, 1, 0, 0x80.toByte(), 0, 0, 0, 0, 0, -1, -1, -1)
        // delay.toByte() keeps only the low eight bits, so delays above 255 wrap around.
        val frame = byteArrayOf(0x21, 0xF9.toByte(), 4, 0, delay.toByte(), 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0)
        // Appends one copy of the frame block per requested frame, then a closing byte; with
        // frames = 0 only the header and that byte remain.
        val bytes = (0 until frames).fold(head) { acc, _ -> acc + frame } + byteArrayOf(0x3B)
        return Codec.makeFromData(Data.makeFromBytes(bytes))
    }

    @Test
    fun animationShowsTheFrameOfTheElapsedTimeAndLoops() {
        val ms = 1_000_000L
        val animation = GifAnimation(gif(2, 10))
        // Two frames of 100 ms make a 200 ms loop: 0 and 50 fall in frame 0 and 150 in frame 1;
        // 250 wraps to 50, frame 0, and 320 to 120, frame 1.
        val frames = listOf(0L, 50, 150, 250, 320).map { animation.update(it * ms); animation.frame }
        assertEquals(listOf(0, 0, 1, 0, 1), frames)
        // frames without a delay: the first one stays
        val still = GifAnimation(gif(1, 0))
        still.update(0)
        still.update(40 * ms)
        assertEquals(0, still.frame)
    }

    @Test
    fun imageShowsNothingUntilItIsLoaded() = runComposeUiTest {
        val loading = object : ExternalResourceLoader {
            // awaitCancellation suspends until its coroutine is cancelled, so the image stays
            // unloaded for the whole test.
            override suspend fun load(uri: String): ByteArray? = awaitCancellation()
        }
        setContent {
            CompositionLocalProvider(LocalExternalResourceLoader provides loading) {
                Elements.Img(Jsoup.parse("<img src=\"a.png\">").selectFirst("img")!!)
            }
        }
        // There is no assertion: the test passes if composing and settling with the load still
        // pending throw nothing.
        waitForIdle()
    }
}
