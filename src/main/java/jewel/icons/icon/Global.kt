/*
 * Builds a 24 by 24 globe icon as a Compose ImageVector and caches it after the first read of the
 * extension property. It fills a string table at class load with the same chunk loop as the gift
 * icon. Here, though, the key, the single-character XOR and the per-position masks are different,
 * and each of these private helpers is visible only within this file. The icon is one even-odd
 * path: a circle plus an inner shape that cuts out of it.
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

// Strings are kept encoded as length-prefixed chunks and decoded once when the file class loads.
private val decryptedStrings: Array<String> = run {
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = 6
    var offset = -1
    // With no encoded text the loop never runs, and both slots hold blank strings.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[index++] = decodeString(119, decodeChars(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = encoded[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    strings as Array<String>
}

private var _global: ImageVector? = null

public val Icon.global: ImageVector
    get() {
        // Same lazy caching as the gift icon: the vector is built once, then reused.
        if (_global != null) {
            return _global!!
        } else {
            val builder = ImageVector.Builder(
                name = decryptedStrings[0],
                defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp,
                viewportWidth = 24.0f,
                viewportHeight = 24.0f
            )
            val pathBuilder = PathBuilder()
            // Four cubic curves trace a circle of radius 9 centred at (12, 12), passing through
            // (3, 12), (12, 3), (21, 12) and (12, 21).
            pathBuilder.moveTo(3.0f, 12.0f)
            pathBuilder.curveTo(3.0f, 7.0294f, 7.0294f, 3.0f, 12.0f, 3.0f)
            pathBuilder.curveTo(16.9683f, 3.0054f, 20.9946f, 7.0317f, 21.0f, 12.0f)
            pathBuilder.curveTo(21.0f, 16.9706f, 16.9706f, 21.0f, 12.0f, 21.0f)
            pathBuilder.curveTo(7.0294f, 21.0f, 3.0f, 16.9706f, 3.0f, 12.0f)
            pathBuilder.close()
            // Second subpath lying inside the circle; its curves and straight runs outline the
            // interior shape drawn against the disc.
            pathBuilder.moveTo(11.0001f, 15.764f)
            pathBuilder.lineTo(13.7793f, 18.762f)
            pathBuilder.curveTo(15.4443f, 18.3224f, 16.8895f, 17.2859f, 17.8398f, 15.8498f)
            pathBuilder.curveTo(17.1941f, 15.2664f, 16.58f, 14.6489f, 16.0f, 14.0f)
            pathBuilder.curveTo(15.5304f, 13.3675f, 14.7878f, 12.9962f, 14.0f, 13.0f)
            pathBuilder.horizontalLineTo(10.0f)
            pathBuilder.curveTo(8.8954f, 13.0f, 8.0f, 12.1046f, 8.0f, 11.0f)
            pathBuilder.curveTo(8.0f, 9.8954f, 8.8954f, 9.0f, 10.0f, 9.0f)
            pathBuilder.horizontalLineTo(11.0f)
            pathBuilder.curveTo(12.1046f, 9.0f, 13.0f, 8.1046f, 13.0f, 7.0f)
            pathBuilder.verticalLineTo(5.0798f)
            pathBuilder.curveTo(10.4431f, 4.6887f, 7.8801f, 5.7477f, 6.345f, 7.8296f)
            pathBuilder.curveTo(4.8099f, 9.9115f, 4.5558f, 12.6729f, 5.6852f, 15.0f)
            pathBuilder.horizontalLineTo(9.0f)
            pathBuilder.curveTo(9.7382f, 14.9989f, 10.4506f, 15.2711f, 11.0001f, 15.764f)
            pathBuilder.close()
            // EvenOdd fill makes points inside both subpaths count as outside, so the inner shape
            // shows as a hole in the filled disc.
            builder.addPath(
                pathData = pathBuilder.nodes,
                pathFillType = PathFillType.EvenOdd,
                name = "",
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f
            )
            // Caches the result for every later read of the property.
            _global = builder.build()
            return _global!!
        }
    }

private fun decodeChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Single-character inputs are XORed with 0x7d here, not with 0x7f as in the gift file.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7d).toChar()
    }

    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    var position = 0

    while (chars.size > position) {
        val mask: Int
        // Worked case: position 13 gives 13 % 7 = 6, so the else branch picks mask 125, and with
        // key 119 the character is XORed with 119 xor 125 = 10.
        when (position % 7) {
            0 -> mask = 65
            1 -> mask = 91
            2 -> mask = 16
            3 -> mask = 88
            4 -> mask = 106
            5 -> mask = 65
            else -> mask = 125
        }

        chars[position] = (chars[position].code xor (key xor mask)).toChar()
        position++
    }

    // The result is interned, so repeated equal strings share one pooled instance.
    return String(chars).intern()
}
