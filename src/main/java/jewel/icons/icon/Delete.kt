/*
 * Builds a 24 by 24 dp icon as an extension property on Icon from two opaque dark filled paths: a
 * tilted bar with rounded ends near the top, and below it a body that narrows toward a rounded
 * bottom. The getter creates the ImageVector once and keeps it in a file-private cache. Its name
 * is the second entry of a private table that is built at file load. Each table entry is taken
 * from a length-prefixed source string, passed through toCharsFixed, then decoded by decryptString
 * with key 36.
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

/**
 * Holds the built vector after the first getter call; null before that.
 */
private var _delete: ImageVector? = null

// Decoded string table
private val strings: Array<String> =
    run {
        // Two slots; a source holding more entries than this would index past the end of ss.
        val ss = Array(2) { "" }
        var i = 0
        val s = ""
        val length = s.length
        // The first entry is six chars long: s[0..6). Then c = s[6].code, and the next pass reads
        // s[7..7+c).
        var c = 6
        var i1 = -1
        // An empty source returns the two blank initial entries without entering the loop.
        if (s.isEmpty()) return@run ss
        while (true) {
            i1++
            val s1 = decryptString(36, toCharsFixed(s.substring(i1, i1 + c)))
            ss[i++] = s1
            i1 += c
            // Stops once the cursor runs past the last entry.
            if (i1 >= length) break
            c = s[i1].code
        }
        ss
    }

public val Icon.delete: ImageVector
    get() {
        // Later reads skip the builder.
        if (_delete != null) return _delete!!
        _delete =
            ImageVector
                .Builder(
                    name = strings[1],
                    defaultWidth = 24.0.dp,
                    defaultHeight = 24.0.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                ).apply {
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Companion.Butt,
                        strokeLineJoin = StrokeJoin.Companion.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.Companion.NonZero,
                    ) {
                        // Tilted bar: the long edges run from about (7.3,5.3) up to (15.1,3.1) and
                        // from (17.5,5.4) to (6.3,8.6), and the curves round both ends.
                        moveTo(7.2706f, 5.3128f)
                        lineTo(15.1333f, 3.0648f)
                        lineTo(15.1343f, 3.0658f)
                        curveTo(16.0536f, 2.8026f, 17.0039f, 3.3646f, 17.2579f, 4.3218f)
                        lineTo(17.5392f, 5.3798f)
                        lineTo(6.3413f, 8.5797f)
                        lineTo(6.0629f, 7.5297f)
                        curveTo(5.9402f, 7.0689f, 5.9985f, 6.5761f, 6.2251f, 6.1602f)
                        curveTo(6.4517f, 5.7443f, 6.8279f, 5.4394f, 7.2706f, 5.3128f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Companion.Butt,
                        strokeLineJoin = StrokeJoin.Companion.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.Companion.NonZero,
                    ) {
                        // The top edge runs from x 6.48 to 18 at y 10, and the sides slope inward
                        // to x 7.6 and 16.9 near y 20.8.
                        moveTo(6.4795f, 9.9999f)
                        horizontalLineTo(18.0f)
                        lineTo(16.8556f, 20.7667f)
                        // Curves round the bottom corners into the bottom edge at about y 22.
                        curveTo(16.7428f, 21.5005f, 16.1208f, 22.0303f, 15.4079f, 21.9997f)
                        horizontalLineTo(9.0716f)
                        curveTo(8.3588f, 22.0303f, 7.7367f, 21.5005f, 7.6239f, 20.7667f)
                        lineTo(6.4795f, 9.9999f)
                        close()
                    }
                }.build()
        return _delete!!
    }

private fun toCharsFixed(str: String): CharArray {
    val chars = str.toCharArray()
    // Only one-char input is changed here, XORed with the constant that decryptString uses at
    // index 6.
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x35).toChar()
    return chars
}

private fun decryptString(
    idePBuild: Int,
    chars: CharArray,
): String {
    for (i in 0 until chars.size) {
        val mask =
            when (i % 7) {
                0 -> 0x5f
                1 -> 0x6c
                2 -> 0x53
                3 -> 0x63
                4 -> 0x16
                5 -> 0x32
                else -> 0x35
            }
        // XOR with the combined key is its own inverse, so no separate decode routine is needed.
        chars[i] = (chars[i].code xor (idePBuild xor mask)).toChar()
    }
    // Equal decoded strings come back as one shared pooled instance.
    return String(chars).intern()
}
