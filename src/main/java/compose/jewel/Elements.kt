/*
 * Renders parsed jsoup nodes as Compose UI: headers, paragraphs, list items and images. Each
 * composable takes nodes and a TextStyle, then passes layout on to Content, HeaderContent,
 * Container or GifAnimation. Tag and attribute names are read by index from string tables that
 * decodeStrings builds once, when the companion is initialized. Img loads its bytes asynchronously
 * through the loader taken from the composition, and recomposes when they arrive.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.demo.LocalExternalResourceLoader

import jewel.unit

import kotlinx.coroutines.launch

import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image as SkijaImage
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

class Elements {

    companion object {
        /**
         * Six-entry table used only as keys for paddingRatios; entries are read by fixed index, so
         * the table size must stay at least six.
         */
        private val paddingRatioKeys = decodeStrings(
            6,
            listOf(Triple("", '\u0002', 55), Triple("", '\u0002', 91)),
            0x7a,
            intArrayOf(40, 64, 63, 71, 72, 43, 122)
        )

        /**
         * Multipliers of the font size, turned into top padding by verticalPaddings. In mapOf a
         * later pair replaces an earlier pair with an equal key, so the literal last entry always
         * holds 0.25f.
         */
        internal val paddingRatios = mapOf(
            paddingRatioKeys[5] to 0.67f,
            paddingRatioKeys[0] to 0.83f,
            paddingRatioKeys[4] to 1.00f,
            paddingRatioKeys[3] to 1.33f,
            paddingRatioKeys[2] to 1.67f,
            paddingRatioKeys[1] to 2.33f,
            "" to 0.25f,
        )

        @Composable
        fun Header(level: Int, nodes: List<Node>, style: TextStyle) {
            // Light themes use onBackground and dark themes use plain white; the colour is
            // provided through LocalContentColor to everything composed inside.
            val color = if (MaterialTheme.colors.isLight) {
                MaterialTheme.colors.onBackground
            } else {
                Color.White
            }
            CompositionLocalProvider(LocalContentColor provides color) {

                HeaderContent(style = style, level = level, list = nodes)
            }

        }

        @Composable
        fun Paragraph(nodes: List<Node>, style: TextStyle) {
            // With a 16sp style and the 0.25 ratio, the paragraph gets 4dp of top padding and none
            // below.
            val paddings = verticalPaddings(style.fontSize.value, paddingRatios.getValue(""))
            Content(nodes, style, Modifier.padding(paddings))
        }

        @Composable
        fun Li(nodes: List<Node>, style: TextStyle) {
            // The bullet text sits in its own padded cell, and the item's nodes stack in a column
            // to its right.
            Row {
                Content(
                    listOf(TextNode(computeListBullet(nodes.firstOrNull()))),
                    style, Modifier.padding(end = 1.unit)
                )
                Column {
                    Container(this, nodes)
                }
            }
        }

        /**
         * Returns an empty string when the first node is null or has no enclosing list element.
         */
        private fun computeListBullet(node: Node?): String {
            val list = node?.parentList() ?: return ""
            return when {
                // Numbered form: the parent's position among the list's children that carry a
                // given tag, plus one, then a dot. If the parent is not among them, indexOf gives
                // -1 and the text reads "0.".
                list.tagName() == value[4] -> {
                    "${list.children()
                        .filter { it.tagName() == value[10] }.indexOf(node.parent())+1}."
                }

                list.parent()?.tagName() == value[5] -> {
                    ""
                }

                else -> ""
            }
        }

        private fun Node.parentList(): Element? {
            // The walk starts at the node itself, so a matching element can return itself; it
            // reaches null past the document root.
            var parent: Node? = this
            while (parent != null) {
                if (parent is Element &&
                    (parent.tagName() == value[7] || parent.tagName() == value[3])
                ) {
                    return parent
                }
                parent = parent.parent()
            }
            return null
        }

        @Composable
        fun Img(node: Node) {
            val resourceLoader = LocalExternalResourceLoader.current
            val url = node.attr(value[34])
            // Starts empty. A null result from the loader leaves the previous bytes in place.
            val bytes = remember {  mutableStateOf(byteArrayOf())}
            val scope = rememberCoroutineScope()
            // Keyed on url, so the load runs again whenever the src attribute changes.
            LaunchedEffect(url) {
                scope.launch {
                    bytes.value = resourceLoader.load(url) ?: return@launch
                }
            }
            if (bytes.value.isEmpty()) return // nothing to show until the image is loaded
            val bitmap = SkijaImage.makeFromEncoded(bytes.value)
            if (url.endsWith(value[22])) {
                val width = node.attr(value[25])
                val atrW = width.toIntOrNull()
                val height = node.attr(value[32])
                val atrH = height.toIntOrNull()
                // Example: an 800x400 bitmap with no size attributes gives ratio 2, width 800,
                // capped to 392, height 196 and scale 0.49 on both axes. A height attribute of 100
                // alone gives width 200 and scale 0.25.
                val aspectRatio = bitmap.width / bitmap.height.toFloat()
                val expectedImageWidth =
                    atrW
                        ?: if (atrH != null) (atrH * aspectRatio).toInt() else bitmap.width

                val scaledImageWidth = expectedImageWidth.coerceAtMost(392)
                val scaledImageHeight = scaledImageWidth / aspectRatio
                val scaleRatio = scaledImageWidth.toFloat() / bitmap.width
                val codec = Codec.makeFromData(Data.makeFromBytes(bytes.value))
                GifAnimation(codec = codec, scaleX = scaleRatio, scaleY = scaledImageHeight/bitmap.height)
            } else {Image(bitmap.asImageBitmap(), contentDescription = node.attr(value[16]) )  }

        }
        /**
         * Only the top edge gets padding; the bottom is always zero.
         */
        internal fun verticalPaddings(fontSize: Float, ratio: Float): PaddingValues {
            val size = fontSize * ratio
            return PaddingValues(top = size.dp, bottom = 0.dp)
        }

        // Decodes a table of obfuscated strings stored as length-prefixed chunks
        private fun decodeStrings(
            size: Int,
            segments: List<Triple<String, Char, Int>>,
            flip: Int,
            mask: IntArray
        ): Array<String> = Array(size) { "" }.apply {
            // Output slot shared across all segments, so each segment's strings follow the
            // previous segment's.
            var i = 0
            for ((string, firstLength, key) in segments) {
                if (string.isEmpty()) continue
                // Each chunk's length is a char code: the first comes from the triple, and each
                // later one is the char right after the previous chunk.
                var number = firstLength
                var index = -1
                do {
                    index++
                    val result =
                        string.substring(index, index + number.code).toCharArray()

                    // Single-character chunks get an extra XOR with flip before the per-position
                    // mask pass.
                    if (result.size < 2) {
                        result[0] = (result[0].code xor flip).toChar()
                    }
                    for (it in result.indices) {
                        // Position it uses mask[it % 7], so the mask array needs at least seven
                        // entries.
                        result[it] = (result[it].code xor (key xor mask[it % 7])).toChar()
                    }

                    this[i++] = String(result).intern()
                    index += number.code
                    if (index < string.length) {
                        number = string[index]
                    }
                } while (index < string.length)
            }
        }

        /**
         * Companion properties initialize in declaration order. This table is read only from
         * functions called later, never during the initialization above it.
         */
        private val value = decodeStrings(
            36,
            listOf(Triple("", '\u0005', 92), Triple("", '\u0003', 120)),
            0x73,
            intArrayOf(50, 65, 62, 38, 119, 122, 115)
        )
    }

}
