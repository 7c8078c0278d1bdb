/*
 * Supplies the expand icon as an ImageVector on Icon, cached in _expand after the first read. The
 * file also holds a file-level Screen array that the two screen functions set and read.
 * Initializing the strings table calls screen(null), so the array is null once this file's
 * properties have been initialized.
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
import navigation.Screen

private var _expand : ImageVector? = null

private var screen : Array<Screen>? = null

private val strings : Array<String> = run {
        val ss = Array<String>(2) { "" }
        var i = 0
        val s = ""
        val length = "".length
        var c = '\u0006'
        screen(null)
        var i1 = -1
        if (s.isEmpty()) return@run Array(2) { "" }
        while (true) {
            i1++
            val s1 = decodeString(35, decodeChars(s.substring(i1, i1 + c.code)))
            ss[i++] = s1
            i1 += c.code
            if (i1 >= length) {
                break
            }
            c = s[i1]
        }
        ss
    }

public val Icon.expand : ImageVector get() {
        if (_expand != null) {
            return _expand!!
        }
        _expand = Builder(name = strings[0], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The fill is fully transparent, so only the stroke shows: a 2-unit line from (9,19)
            // to (16,12) and back to (9,5), forming a right-pointing chevron with butt ends and no
            // close.
            path(fill = SolidColor(Color(0x0)), stroke = SolidColor(Color(0xFF19191C)),
                    strokeAlpha = 1.0f, strokeLineWidth = 2.0f, strokeLineCap = Butt,
                    strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                moveTo(9.0f, 19.0f)
                lineTo(16.0f, 12.0f)
                lineTo(9.0f, 5.0f)
            }
        }
        .build()
        return _expand!!
    }

/**
 * Replaces the stored array; passing null clears it, as the strings initializer does.
 */
fun screen(internal_context : Array<Screen>?) {
        screen = internal_context
    }

fun screen() : Array<Screen>? {
            return screen
        }

private fun decodeChars(str : String) : CharArray {
        val chars = str.toCharArray()
        if (chars.size < 2) {
            // Only a one-character input is XORed, here with 65.
            chars[0] = (chars[0].code xor 65).toChar()
        }
        return chars
    }

// Undoes the position-dependent XOR mask on the characters.
private fun decodeString(key : Int, chars : CharArray) : String {
        val len = chars.size
        val mask = key
        for (i in 0 until len) {
            val j = chars[i]
            // Position i picks the second mask value from i % 7. Indexes 6 and 13 fall to the else
            // value 65, which is combined with key 35.
            chars[i] = (j.code xor mask xor when (i % 7) {
                0 -> 92
                1 -> 20
                2 -> 92
                3 -> 23
                4 -> 95
                5 -> 85
                else -> 65
            }).toChar()
        }
        return String(chars).intern()
    }
