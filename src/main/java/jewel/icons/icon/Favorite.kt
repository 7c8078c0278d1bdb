/*
 * Builds a filled five-point star as a vector icon on first access and caches it in a file-private
 * variable, so every later read of the Icon extension property returns that same ImageVector. The
 * builder's name comes from a strings table that a run block fills when the file is initialized.
 * The block cuts an encoded literal into chunks and passes each chunk through unmask and then
 * decode with key 16. The star is one closed path filled with a single opaque color.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

@Suppress("ObjectPropertyName")
private var _favorite: ImageVector? = null

@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = 6
    var offset = -1
    // With no encoded text the loop is skipped and a two-element array is returned directly, so
    // strings[1] still exists for the builder.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        decoded[index++] = decode(16, unmask(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = encoded[offset].code
    }
    // The cast is needed because arrayOfNulls yields Array<String?>; any slot the loop does not
    // reach stays null.
    decoded as Array<String>
}

public val Icon.favorite: ImageVector
    get() {
        if (_favorite != null) {
            return _favorite!!
        }
        // Viewport and default size are both 24, so one path unit maps to one dp.
        _favorite = ImageVector.Builder(
            name = strings[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // stroke is null, so the shape is drawn by its opaque dark fill alone.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Starts beside the top tip and walks the ten corners clockwise on screen, with
                // pairs of short curves rounding each outer tip; close() joins back to this point.
                moveTo(12.4749f, 2.3352f)
                lineTo(14.7517f, 9.0013f)
                horizontalLineTo(21.4987f)
                curveTo(21.7136f, 8.9984f, 21.9058f, 9.1319f, 21.9742f, 9.3316f)
                curveTo(22.0427f, 9.5313f, 21.9717f, 9.7515f, 21.7986f, 9.8764f)
                lineTo(16.2291f, 13.9504f)
                lineTo(18.3353f, 20.3559f)
                curveTo(18.4028f, 20.5586f, 18.3292f, 20.7809f, 18.1532f, 20.9062f)
                curveTo(17.9771f, 21.0315f, 17.7388f, 21.0312f, 17.563f, 20.9056f)
                lineTo(11.9995f, 16.9624f)
                lineTo(6.436f, 20.9056f)
                curveTo(6.2602f, 21.0304f, 6.0225f, 21.0302f, 5.8469f, 20.9051f)
                curveTo(5.6713f, 20.78f, 5.5978f, 20.5583f, 5.6647f, 20.3559f)
                lineTo(7.7709f, 13.9504f)
                lineTo(2.2014f, 9.8764f)
                curveTo(2.0283f, 9.7515f, 1.9573f, 9.5313f, 2.0258f, 9.3316f)
                curveTo(2.0942f, 9.1319f, 2.2864f, 8.9984f, 2.5013f, 9.0013f)
                horizontalLineTo(9.2473f)
                lineTo(11.5241f, 2.3352f)
                curveTo(11.5927f, 2.1349f, 11.784f, 2.0f, 11.9995f, 2.0f)
                curveTo(12.215f, 2.0f, 12.4063f, 2.1349f, 12.4749f, 2.3352f)
                close()
            }
        }.build()
        return _favorite!!
    }

private fun unmask(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // Only a one-character chunk is changed: its character is XORed with 7. Longer chunks are
        // returned as they are.
        chars[0] = (chars[0].code xor 7).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // mix cycles through seven values by position, so character i is XORed with key xor mix(i
        // % 7). With key 16, index 0 uses 16 xor 72 = 88.
        val mix = when (i % 7) {
            0 -> 72
            1 -> 76
            2 -> 47
            3 -> 109
            4 -> 109
            5 -> 69
            else -> 7
        }
        chars[i] = (chars[i].code xor (key xor mix)).toChar()
    }
    // intern() returns the JVM's canonical instance of the decoded text, so equal strings share
    // one object.
    return String(chars).intern()
}
