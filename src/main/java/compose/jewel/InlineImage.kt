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
            val scale = with(density) {
                actualWidth.dp.toPx() / image.width
            }
            val vScale = with(density) {
                actualHeight.dp.toPx() / image.height
            }
            val animation = Codec.makeFromData(Data.makeFromBytes(this.data))
            GifAnimation(
                animation,
                scale,
                vScale,
                Modifier.size(actualWidth.dp, actualHeight.dp)
            )
        } else {
            Image(bitmap = image.asImageBitmap(), contentDescription = altDescription)
        }
    }

    companion object {
        private val strings: Array<String> = Array(3) { "" }

    }
}
