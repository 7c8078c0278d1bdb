/*
 * Draws a 24 by 24 dp bell, a flared body with a rounded top and a separate clapper below it, as a
 * Compose ImageVector. It is exposed as an extension on Icon and kept in a file-private field
 * after the first read. Its name is read from a file-private two-entry table. That table is built
 * once at initialisation by slicing a packed string into chunks, then applying this file's unmask
 * and decode, which use their own constants.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

/**
 * Null until the first read of bell. After that it holds the vector that every read returns.
 */
private var _bell: ImageVector? = null

public val Icon.bell: ImageVector get() {
    if (_bell != null) {
        return _bell!!
    }
    // This file's own table supplies entry 0 as the name. One path unit equals one dp here.
    _bell = Builder(name = decodedStrings[0], defaultWidth = 24.0.dp, defaultHeight =
            24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                pathFillType = NonZero) {
            // The straight sides flare from about x = 8 and x = 16 at y = 5.8 out to x = 4 and x =
            // 20 at y = 17. The two curves close the top at y = 3.
            moveTo(7.991f, 5.8252f)
            lineTo(4.0f, 17.0f)
            horizontalLineTo(20.0f)
            lineTo(16.009f, 5.8252f)
            curveTo(15.4039f, 4.131f, 13.7991f, 3.0f, 12.0f, 3.0f)
            curveTo(10.2009f, 3.0f, 8.5961f, 4.131f, 7.991f, 5.8252f)
            close()
        }
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                pathFillType = NonZero) {
            // The clapper is a flat top at y = 19 from x = 9 to 15, closed by a curve that dips to
            // about y = 21.9.
            moveTo(12.0f, 21.9231f)
            curveTo(10.3645f, 21.944f, 9.0215f, 20.6355f, 9.0f, 19.0f)
            horizontalLineTo(15.0f)
            curveTo(14.9785f, 20.6355f, 13.6355f, 21.944f, 12.0f, 21.9231f)
            close()
        }
    }.build()
    return _bell!!
}

// Entries are stored back to back; the first has a fixed length, each later one is prefixed by its length.
private val decodedStrings: Array<String> = run {
    // Trace with the first chunk of 4: substring(0, 4) is decoded and pos moves to 4. If input
    // remains, the char at index 4 sets the next chunk length, and pos++ then skips past that
    // char.
    val table = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    val length = "".length
    var chunk = 4
    var pos = -1
    // With no packed input, two filler entries are returned without decoding, so index 0 still
    // exists.
    if (packed.isEmpty()) return@run Array(2) { "" }
    while (true) {
        pos++
        table[count++] = decode(8, unmask(packed.substring(pos, pos + chunk)))
        pos += chunk
        if (pos >= length) {
            break
        }
        chunk = packed[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

/**
 * Only a single-character chunk is changed, by XOR with 0x43. Any longer chunk is returned as is.
 */
private fun unmask(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x43).toChar()
    return chars
}

/**
 * Positions share a mask every seven chars, because index 7 maps back to the value for index 0.
 * Each char is XORed with 8 XOR that value, and the result is interned.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val m = when (index % 7) {
            0 -> 16
            1 -> 25
            2 -> 68
            3 -> 69
            4 -> 100
            5 -> 106
            else -> 67
        }
        chars[index] = (chars[index].code xor (key xor m)).toChar()
    }
    return String(chars).intern()
}
