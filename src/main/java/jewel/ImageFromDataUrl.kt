/*
 * Shows an image stored in a data URL and draws nothing when the URL cannot be parsed or loaded.
 * ImageFromDataUrl remembers a painter keyed on the URL and the screen density. dataUrlPainter
 * parses the URL with parseDataUrl and reads its bytes. It then builds an SVG painter when the
 * media type mentions svg, or a bitmap painter otherwise.
 */
package jewel

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.res.loadSvgPainter
import androidx.compose.ui.unit.Density

@Composable
fun ImageFromDataUrl(url: String, altText: String, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    // Also keyed on density, because loadSvgPainter builds its painter for a given density.
    val painter = remember(url, density) { dataUrlPainter(url, density) }
    if (painter != null) {
        Image(painter, altText, modifier)
    }
}

// Reads a "data:<media type>[;base64],<data>" URL; anything else yields no image.
private fun parseDataUrl(url: String): DataURL? {
    if (!url.startsWith("data:")) return null
    val comma = url.indexOf(',')
    if (comma < 0) return null
    // Skips the five-char prefix. For data:image/png;base64,AAA the header is image/png;base64,
    // the media type is image/png and the data is AAA.
    val header = url.substring(5, comma)
    val isBase64 = header.endsWith(";base64")
    return DataURL(header.removeSuffix(";base64"), isBase64, url.substring(comma + 1))
}

private fun dataUrlPainter(url: String, density: Density): Painter? {
    val dataUrl = parseDataUrl(url) ?: return null
    // Any exception while reading the bytes or loading the image returns null, so a bad image
    // shows nothing instead of failing composition.
    return try {
        val bytes = dataUrl.rawData()
        // A substring test: image/svg+xml takes the SVG path, and every other type is loaded as a
        // bitmap.
        if (dataUrl.mediaType.contains("svg")) {
            loadSvgPainter(bytes.inputStream(), density)
        } else {
            BitmapPainter(loadImageBitmap(bytes.inputStream()))
        }
    } catch (e: Exception) {
        null
    }
}
