/*
 * Renders an already decoded image inline, choosing between an animated path and a static bitmap
 * by how the URL ends. For the animated path it rebuilds a codec from the raw bytes and computes
 * horizontal and vertical scale factors that map the image's pixel size onto the requested dp
 * size. The companion fills a small string table once at class load, and the invoke check reads
 * its first entry.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image

class InlineImage(
    private val url: String,
    val density: Density,
    val image: Image,
    val actualWidth: Float,
    val actualHeight: Float,
    val data: ByteArray
) {
    @Composable
    operator fun invoke(altDescription: String) {
        if (url.endsWith(strings[0])) {
            // Scale is the target width in pixels over the source width; for example, 100 dp at
            // density 2 gives 200 px, and a 50-px-wide image yields 4.
            val scale = with(density) {
                actualWidth.dp.toPx() / image.width
            }
            val vScale = with(density) {
                actualHeight.dp.toPx() / image.height
            }
            // Frames are read from the stored raw bytes, not from the single decoded image.
            val animation = Codec.makeFromData(Data.makeFromBytes(this.data))
            GifAnimation(
                animation,
                scale,
                vScale,
                Modifier.size(actualWidth.dp, actualHeight.dp)
            )
        } else {
            // The static path draws the decoded image alone; the actual width and height are not
            // applied here.
            Image(bitmap = image.asImageBitmap(), contentDescription = altDescription)
        }
    }

    companion object {
        private val strings: Array<String>
        private fun xorChars(str: String): CharArray {
            val charArray = (str.toCharArray())
            if (charArray.size < 2) {
                charArray[0] = (charArray[0].code xor 13).toChar()
            }
            return charArray
        }

        private val decodeByte: Int = 101

        // Decodes one entry of the obfuscated string table
        private fun decodeString(b: Int, arr: CharArray): String {
            for (i in arr.indices) {
                // The key cycles through seven fixed values by position, each combined with b.
                val xi = i % 7
                val code = when (xi) {
                    0 -> 43
                    1 -> 83
                    2 -> 31
                    3 -> 11
                    4 -> 20
                    5 -> 110
                    else -> 13
                }
                arr[i] = (arr[i].code xor b xor code).toChar()
            }
            return String(arr).intern()
        }

        init {
            val str = ""
            strings = Array(3) { "" }
            var start = 0
            val end = str.length
            var take = 4
            var index = -1
            while (str.isNotEmpty()) {
                index += 1
                strings[start++] =
                    decodeString(decodeByte, xorChars(str.substring(index, index + take)))
                index += take
                if (index >= end) break
                take = str[index].code
            }
        }
    }
}
