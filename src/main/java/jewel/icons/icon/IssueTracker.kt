/*
 * Builds a 24 by 24 vector icon from five filled paths and exposes it as an Icon extension
 * property. The property creates the vector on first read and returns the cached instance
 * afterwards. The icon name comes from lookupStrings, which is built once when the file loads by
 * cutting an encoded text into length-prefixed chunks and passing each through toChars and then
 * decodeChars.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.issueTracker: ImageVector
    get() {
        // A stored vector means it was already built, so the same instance is returned without
        // rebuilding.
        val current = _issueTracker
        if (current != null) {
            return current
        }
        _issueTracker = ImageVector.Builder(
            name = lookupStrings[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Four corner pieces: this one spans x 5 to 10 at y 4 to 6 with a rounded right end,
            // and the next three mirror it at the top right and at both bottom corners, y 16 to
            // 22.
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(8.0f, 4.0f)
                horizontalLineTo(5.0f)
                verticalLineTo(6.0f)
                horizontalLineTo(10.0f)
                curveTo(10.0f, 4.8954f, 9.1046f, 4.0f, 8.0f, 4.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(19.0f, 4.0f)
                horizontalLineTo(16.0f)
                curveTo(14.8954f, 4.0f, 14.0f, 4.8954f, 14.0f, 6.0f)
                horizontalLineTo(19.0f)
                verticalLineTo(4.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(4.0f, 22.0f)
                verticalLineTo(18.0f)
                curveTo(4.0f, 16.8954f, 4.8954f, 16.0f, 6.0f, 16.0f)
                verticalLineTo(22.0f)
                horizontalLineTo(4.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(18.0f, 16.0f)
                verticalLineTo(22.0f)
                horizontalLineTo(20.0f)
                verticalLineTo(18.0f)
                curveTo(20.0f, 16.8954f, 19.1046f, 16.0f, 18.0f, 16.0f)
                close()
            }
            // Main body: a dome from y 6 to 9, side bars at y 9 to 11 reaching x 4 and 20, then a
            // column from x 7 to 17 rounded off at y 20.
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(11.9995f, 5.9998f)
                curveTo(13.9855f, 5.9998f, 15.7821f, 7.1783f, 16.573f, 9.0f)
                horizontalLineTo(20.0f)
                verticalLineTo(11.0f)
                horizontalLineTo(17.0f)
                verticalLineTo(15.0f)
                // The control points sit 2.7614 from the ends on a radius of 5, a ratio of 0.5523,
                // which is the usual cubic fit to a quarter circle.
                curveTo(17.0f, 17.7614f, 14.7614f, 20.0f, 12.0f, 20.0f)
                curveTo(9.2386f, 20.0f, 7.0f, 17.7614f, 7.0f, 15.0f)
                verticalLineTo(11.0f)
                horizontalLineTo(4.0f)
                verticalLineTo(9.0f)
                horizontalLineTo(7.426f)
                curveTo(8.217f, 7.1783f, 10.0135f, 5.9998f, 11.9995f, 5.9998f)
                close()
            }
        }.build()

        return _issueTracker!!
    }

private var _issueTracker: ImageVector? = null

@Suppress("UNCHECKED_CAST")
private val lookupStrings: Array<String> = run {
    // After the first chunk, whose length is the starting chunkLength, one char gives the next
    // chunk's length as its code. With 6, substring(0, 6) is decoded, offset becomes 6,
    // encoded[6].code sets the next length, and offset++ steps past that char.
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = 6
    var offset = -1
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[index++] = decodeChars(121, toChars(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = encoded[offset].code
    }
    strings as Array<String>
}

private fun toChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6b).toChar()
    }
    return chars
}

// XORs each char with the key combined with a position-dependent mask.
private fun decodeChars(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 77
            1 -> 118
            2 -> 111
            3 -> 104
            4 -> 10
            5 -> 68
            else -> 107
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
