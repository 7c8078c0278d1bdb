/*
 * Builds a 24×24 vector image of three equal filled discs stacked down the vertical centre line x
 * = 12, the first time it is read. It keeps the image in a file-level cache, so later reads return
 * the same instance. The image's name comes from a two-entry string table filled when the file is
 * initialised. A loop there cuts a source string into length-prefixed chunks, and the two private
 * extensions at the bottom turn each chunk into text. Geometry and colour are fixed literals, so
 * the only shared state is the cache var and the string table.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * Null until Icon.more is first read; the getter fills it then and hands it back on every later
 * call.
 */
private var moreCache: ImageVector? = null

// Decodes the length-prefixed, XOR-obfuscated string table of this file.
private val encodedStrings: Array<String> =
    Array(2) { "" }.also { stringArray ->
        var stringArrayIndex = 0
        val string = ""
        val stringLength = string.length
        // Length of the first chunk (6); every later length is read from the character that
        // follows the previous chunk.
        var charsLength: Char = '\u0006'
        // 0.inv() is -1, so the increment at the top of the first pass lands on index 0; on later
        // passes the same increment steps over the length character.
        var strIndex: Int = 0.inv()
        while (string.isNotEmpty()) {
            strIndex++
            val currChars = string.substring(strIndex, strIndex + charsLength.code).toXorChars()
            // Key 32 is combined per character with a position-based factor inside
            // xorDecodeToString, and the result fills the next free slot of the two-entry array.
            stringArray[stringArrayIndex++] = currChars.xorDecodeToString(32)
            strIndex += charsLength.code
            // Stops once the index reaches the end, so the length read on the next line never goes
            // past the last character.
            if (strIndex >= stringLength) break
            charsLength = string[strIndex]
        }
    }

/**
 * Extension property with only a getter and no backing field, so the file-level cache carries the
 * built image between calls.
 */
val Icon.more: ImageVector
    get() {
        // The `!!` is needed because the compiler will not smart-cast a mutable top-level var
        // after a null check.
        if (moreCache != null) return moreCache!!
        // The viewport equals the default size (24 by 24), so one path unit is one dp when drawn
        // at default size.
        moreCache =
            ImageVector.Builder(
                    name = encodedStrings[1],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                )
                .apply {
                    // Top disc, centre (12, 5) and radius 2, drawn as four quarter arcs starting
                    // from its bottom point (12, 7). The fill is opaque (alpha byte FF), and with
                    // stroke null the stroke width, cap, join and miter values draw nothing.
                    addPath(
                        pathData =
                            PathBuilder()
                                .apply {
                                    moveTo(12.0f, 7.0f)
                                    // A control offset of 1.1046 is 2 × 0.5523, the usual cubic
                                    // Bézier factor for a quarter circle of radius 2; a new radius
                                    // needs both numbers scaled.
                                    curveTo(13.1046f, 7.0f, 14.0f, 6.1046f, 14.0f, 5.0f)
                                    curveTo(14.0f, 3.8954f, 13.1046f, 3.0f, 12.0f, 3.0f)
                                    curveTo(10.8954f, 3.0f, 10.0f, 3.8954f, 10.0f, 5.0f)
                                    curveTo(10.0f, 6.1046f, 10.8954f, 7.0f, 12.0f, 7.0f)
                                    close()
                                }
                                .nodes,
                        pathFillType = PathFillType.NonZero,
                        name = "",
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                    )
                    // Middle disc, the same shape moved down 7 units to centre (12, 12), so the
                    // discs sit evenly at y = 5, 12 and 19.
                    addPath(
                        pathData =
                            PathBuilder()
                                .apply {
                                    moveTo(12.0f, 14.0f)
                                    curveTo(13.1046f, 14.0f, 14.0f, 13.1046f, 14.0f, 12.0f)
                                    curveTo(14.0f, 10.8954f, 13.1046f, 10.0f, 12.0f, 10.0f)
                                    curveTo(10.8954f, 10.0f, 10.0f, 10.8954f, 10.0f, 12.0f)
                                    curveTo(10.0f, 13.1046f, 10.8954f, 14.0f, 12.0f, 14.0f)
                                    close()
                                }
                                .nodes,
                        pathFillType = PathFillType.NonZero,
                        name = "",
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                    )
                    // Bottom disc centred at (12, 19); NonZero fill is enough because no path here
                    // has an inner contour.
                    addPath(
                        pathData =
                            PathBuilder()
                                .apply {
                                    moveTo(12.0f, 21.0f)
                                    curveTo(13.1046f, 21.0f, 14.0f, 20.1046f, 14.0f, 19.0f)
                                    curveTo(14.0f, 17.8954f, 13.1046f, 17.0f, 12.0f, 17.0f)
                                    curveTo(10.8954f, 17.0f, 10.0f, 17.8954f, 10.0f, 19.0f)
                                    curveTo(10.0f, 20.1046f, 10.8954f, 21.0f, 12.0f, 21.0f)
                                    close()
                                }
                                .nodes,
                        pathFillType = PathFillType.NonZero,
                        name = "",
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                    )
                }
                .build()
        // Same object that later calls return through the early exit at the top.
        return moreCache!!
    }

/**
 * Copies the chunk into a mutable array for in-place decoding. Only a one-character chunk gets an
 * extra XOR with 0x29; longer chunks pass through with their characters unchanged.
 */
private fun String.toXorChars(): CharArray {
    val result = toCharArray()
    if (result.size < 2) result[0] = (result[0].code xor 0x29).toChar()
    return result
}

/**
 * XORs each character in place with key xor a factor chosen by index mod 7, then builds the String
 * and interns it so equal results share one instance.
 */
private fun CharArray.xorDecodeToString(key: Int): String {
    forEachIndexed { index, char: Char ->
        val keyFactor =
            when (index % 7) {
                // Example with key 32: indices 0 and 7 both take factor 89, giving mask 32 xor 89
                // = 121, and index 1 gives 32 xor 30 = 62.
                0 -> 89
                1 -> 30
                2 -> 61
                3 -> 92
                4 -> 74
                5 -> 89
                else -> 41
            }

        // Overwrites the receiver, so after the call the array no longer holds the chunk's
        // original characters.
        this[index] = (char.code xor (key xor keyFactor)).toChar()
    }

    return String(this).intern()
}
