/*
 * Supplies the external-link icon as an ImageVector on Icon, kept in _externalLink after the first
 * read and returned from then on. It is drawn as three filled rectangles. Its name is taken from
 * strings[1], the second slot of the table produced at initialization by the length-prefixed chunk
 * decoding in this file.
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

private var _externalLink : ImageVector? = null

private val strings : Array<String> = run {
        val ss = Array<String>(2) { "" }
        var i = 0
        val s = ""
        val length = "".length
        var c = '\u0006'
        var i1 = -1
        if (s.isEmpty()) return@run Array(2) { "" }
        // Each pass reads c.code characters after the length character and stores the decoded
        // chunk in the next slot. It then takes the next length from s[i1].
        while (true) {
            i1++
            val s1 = decodeString(59, decodeChars(s.substring(i1, i1 + c.code)))
            ss[i++] = s1
            i1 += c.code
            if (i1 >= length) {
                break
            }
            c = s[i1]
        }
        ss
    }

public val Icon.externalLink : ImageVector get() {
        if (_externalLink != null) {
            return _externalLink!!
        }
        _externalLink = Builder(name = strings[1], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // Top bar: starting at (8,6), it runs 10 across and 2 down, covering x 8 to 18 and
                // y 6 to 8.
                moveTo(8.0f, 6.0f)
                horizontalLineToRelative(10.0f)
                verticalLineToRelative(2.0f)
                horizontalLineToRelative(-10.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // Right bar: it covers x 16 to 18 and y 6 to 16, meeting the top bar at the upper
                // right corner.
                moveTo(16.0f, 16.0f)
                lineToRelative(0.0f, -10.0f)
                lineToRelative(2.0f, -0.0f)
                lineToRelative(0.0f, 10.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                // Diagonal shaft: the long edge runs from (5.2285,17.2982) by 11.1306 on each axis
                // to about (16.36,6.17). The 1.4142 offset on both axes makes the bar about 2
                // units wide across the line, pointing the arrow toward the corner.
                moveTo(5.2285f, 17.2982f)
                lineToRelative(11.1306f, -11.1306f)
                lineToRelative(1.4142f, 1.4142f)
                lineToRelative(-11.1306f, 11.1306f)
                close()
            }
        }
        .build()
        return _externalLink!!
    }

private fun decodeChars(str : String) : CharArray {
        val chars = str.toCharArray()
        if (chars.size < 2) {
            // Only a one-character input is changed, here by an XOR with 105.
            chars[0] = (chars[0].code xor 105).toChar()
        }
        return chars
    }

// Undoes the position-dependent XOR mask on the characters.
private fun decodeString(key : Int, chars : CharArray) : String {
        val len = chars.size
        val mask = key
        for (i in 0 until len) {
            val j = chars[i]
            // As in the other decoders, index i picks its extra mask value from i % 7. For
            // example, index 9 gives 2, so with key 59 that character is XORed with 59 and 108.
            chars[i] = (j.code xor mask xor when (i % 7) {
                0 -> 92
                1 -> 78
                2 -> 108
                3 -> 87
                4 -> 85
                5 -> 30
                else -> 105
            }).toChar()
        }
        return String(chars).intern()
    }
