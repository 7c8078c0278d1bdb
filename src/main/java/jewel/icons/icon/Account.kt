/*
 * Draws a 24 by 24 dp figure, a round head above a body with rounded top corners, as a Compose
 * ImageVector. It is exposed as an extension property on Icon and cached in a file-private field
 * after the first read. The vector's name comes from a file-private two-entry table, filled when
 * the file's declarations are first initialised. Filling the table cuts a packed string into
 * chunks, passes each through unmask and then decode, and stores the results in order.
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
 * Null until the first read of account. After that it holds the built vector that every read
 * returns.
 */
private var _account: ImageVector? = null

public val Icon.account: ImageVector get() {
    if (_account != null) {
        return _account!!
    }
    // The viewport matches the default size, so one path unit is one dp. The name is entry 1 of
    // this file's table.
    _account = Builder(name = decodedStrings[1], defaultWidth = 24.0.dp, defaultHeight =
            24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                pathFillType = NonZero) {
            // Four cubic quarter arcs around (12, 6.5) with radius 2.5 form the head. The offset
            // 1.3807 is 2.5 × 0.5523, the usual factor for approximating a circle with cubics.
            moveTo(14.5f, 6.5f)
            curveTo(14.5f, 7.8807f, 13.3807f, 9.0f, 12.0f, 9.0f)
            curveTo(10.6193f, 9.0f, 9.5f, 7.8807f, 9.5f, 6.5f)
            curveTo(9.5f, 5.1193f, 10.6193f, 4.0f, 12.0f, 4.0f)
            curveTo(13.3807f, 4.0f, 14.5f, 5.1193f, 14.5f, 6.5f)
            close()
        }
        path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                pathFillType = NonZero) {
            // The body's top corners have radius 2, so it curves from x = 5 at y = 15 to a flat
            // top at y = 11. It runs down to a flat base at y = 22.
            moveTo(5.0f, 15.0f)
            curveTo(5.0f, 12.7909f, 6.7909f, 11.0f, 9.0f, 11.0f)
            horizontalLineTo(15.0f)
            curveTo(17.2091f, 11.0f, 19.0f, 12.7909f, 19.0f, 15.0f)
            verticalLineTo(22.0f)
            horizontalLineTo(5.0f)
            verticalLineTo(15.0f)
            close()
        }
    }.build()
    return _account!!
}

// Entries are stored back to back; the first has a fixed length, each later one is prefixed by its length.
private val decodedStrings: Array<String> = run {
    // Trace with the first chunk of 6: pos goes from -1 to 0 and substring(0, 6) is decoded. pos
    // then becomes 6, and if input remains, the char at index 6 gives the next length. The next
    // pos++ steps over that length char.
    val table = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    val length = "".length
    var chunk = 6
    var pos = -1
    // An empty packed string skips the loop and returns two filler entries, so reading index 0 or
    // 1 stays in bounds.
    if (packed.isEmpty()) return@run Array(2) { "" }
    while (true) {
        pos++
        table[count++] = decode(106, unmask(packed.substring(pos, pos + chunk)))
        pos += chunk
        if (pos >= length) {
            break
        }
        chunk = packed[pos].code
    }
    // The cast requires that packed held exactly two entries, so that no slot is still null.
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

/**
 * Only a one-character chunk has its character XORed with 0x56. Longer chunks come back unchanged
 * as a new char array.
 */
private fun unmask(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x56).toChar()
    return chars
}

/**
 * Each char is XORed with key XOR a value chosen by index mod 7, so the pattern repeats every
 * seven chars; for example, index 8 uses the same value as index 1. The result is interned, so
 * equal names share one String instance.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val m = when (index % 7) {
            0 -> 27
            1 -> 53
            2 -> 124
            3 -> 30
            4 -> 83
            5 -> 66
            else -> 86
        }
        chars[index] = (chars[index].code xor (key xor m)).toChar()
    }
    return String(chars).intern()
}
