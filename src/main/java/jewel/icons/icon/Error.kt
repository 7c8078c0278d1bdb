/*
 * Supplies the error icon as a Compose ImageVector extension on Icon that is built on the first
 * read, stored in _error and returned as that same instance afterwards. Its name is taken from the
 * strings table, which is filled during file initialization by splitting a packed string into
 * length-prefixed chunks and passing each chunk through decodeChars and decodeString.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

private var _error : ImageVector? = null

/**
 * Each chunk's length is the code of the character just before it. The first length is held in c;
 * each pass steps i1 past the length character, reads c.code characters, then takes the next
 * length from s[i1], and it stops once i1 reaches the packed string's length.
 */
private val strings : Array<String> = run {
        val ss = Array<String>(2) { "" }
        var i = 0
        val s = ""
        val length = "".length
        var c = '\u0005'
        var i1 = -1
        if (s.isEmpty()) return@run Array(2) { "" }
        while (true) {
            i1++
            val s1 = decodeString(17, decodeChars(s.substring(i1, i1 + c.code)))
            ss[i++] = s1
            i1 += c.code
            if (i1 >= length) {
                break
            }
            c = s[i1]
        }
        ss
    }

public val Icon.error : ImageVector get() {
        if (_error != null) {
            return _error!!
        }
        _error = Builder(name = strings[0], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The first subpath is a circle of radius 9 around (12,12), drawn as four cubic curves
            // whose control points sit 4.9706 from each end. The second subpath is an X, so
            // even-odd filling cuts the X out of the disc.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = EvenOdd) {
                moveTo(12.0f, 21.0f)
                curveTo(16.9706f, 21.0f, 21.0f, 16.9706f, 21.0f, 12.0f)
                curveTo(21.0f, 7.0294f, 16.9706f, 3.0f, 12.0f, 3.0f)
                curveTo(7.0294f, 3.0f, 3.0f, 7.0294f, 3.0f, 12.0f)
                curveTo(3.0f, 16.9706f, 7.0294f, 21.0f, 12.0f, 21.0f)
                close()
                moveTo(15.351f, 7.235f)
                lineTo(16.765f, 8.649f)
                lineTo(13.414f, 12.0f)
                lineTo(16.703f, 15.288f)
                lineTo(15.288f, 16.703f)
                lineTo(12.0f, 13.414f)
                lineTo(8.743f, 16.671f)
                lineTo(7.329f, 15.257f)
                lineTo(10.586f, 12.0f)
                lineTo(7.221f, 8.635f)
                lineTo(8.635f, 7.222f)
                lineTo(12.0f, 10.585f)
                lineTo(15.351f, 7.235f)
                close()
            }
        }
        .build()
        return _error!!
    }

private fun decodeChars(str : String) : CharArray {
        val chars = str.toCharArray()
        if (chars.size < 2) {
            // Only a one-character input is changed, by an XOR with 40; longer inputs come back as
            // they are.
            chars[0] = (chars[0].code xor 40).toChar()
        }
        return chars
    }

// Undoes the position-dependent XOR mask on the characters.
private fun decodeString(key : Int, chars : CharArray) : String {
        val len = chars.size
        val mask = key
        for (i in 0 until len) {
            val j = chars[i]
            // The mask is the key XORed with a value chosen by position modulo 7. For example,
            // index 8 gives 8 % 7 = 1, so with key 17 that character is XORed with 17 and 97.
            chars[i] = (j.code xor mask xor when (i % 7) {
                0 -> 66
                1 -> 97
                2 -> 109
                3 -> 46
                4 -> 84
                5 -> 77
                else -> 40
            }).toChar()
        }
        return String(chars).intern()
    }
