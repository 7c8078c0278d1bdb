/*
 * Builds a 24 by 24 dp icon as an extension property on Icon, drawn as two opaque dark filled
 * paths: a 10-unit square and an L-shaped band below and left of it. The getter builds the
 * ImageVector on the first read and caches it in a file-private variable. The vector's name comes
 * from a private string table that is filled when the file loads, by passing each entry through
 * toCharsFixed and then decryptString.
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
 * Null until the getter first runs; after that, every read returns this same instance.
 */
private var _copy: ImageVector? = null

// Decoded string table
private val strings: Array<String> =
    run {
        // Entries are cut from s: the first is c chars long, and each later one is preceded by a
        // single char whose code gives its length; ss has room for two entries.
        val ss = Array(2) { "" }
        var i = 0
        val s = ""
        val length = s.length
        var c = 4
        var i1 = -1
        // With an empty source the loop is skipped and both entries keep their initial blank
        // values.
        if (s.isEmpty()) return@run ss
        while (true) {
            // Steps over the length char; on the first pass this only moves i1 from -1 to 0.
            i1++
            val s1 = decryptString(88, toCharsFixed(s.substring(i1, i1 + c)))
            ss[i++] = s1
            // i1 now points at the next entry's length char, or past the end of s.
            i1 += c
            if (i1 >= length) break
            c = s[i1].code
        }
        ss
    }

public val Icon.copy: ImageVector
    get() {
        // Only the first read builds the vector.
        if (_copy != null) return _copy!!
        _copy =
            ImageVector
                .Builder(
                    name = strings[0],
                    defaultWidth = 24.0.dp,
                    defaultHeight = 24.0.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                ).apply {
                    // Closed square with corners (9,5) and (19,15).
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
                        moveTo(19f, 5f)
                        horizontalLineTo(9f)
                        verticalLineTo(15f)
                        horizontalLineTo(19f)
                        verticalLineTo(5f)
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
                        // Band 2 units thick: the left leg spans x 5 to 7 from y 9 down to 19, and
                        // the bottom leg spans y 17 to 19 out to x 15.
                        moveTo(5f, 9f)
                        horizontalLineTo(7f)
                        verticalLineTo(17f)
                        horizontalLineTo(15f)
                        verticalLineTo(19f)
                        horizontalLineTo(5f)
                        verticalLineTo(9f)
                        close()
                    }
                }.build()
        return _copy!!
    }

private fun toCharsFixed(str: String): CharArray {
    val chars = str.toCharArray()
    // A one-char string gets an extra XOR with the same constant that decryptString uses when i %
    // 7 is 6.
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x12).toChar()
    return chars
}

private fun decryptString(
    idePBuild: Int,
    chars: CharArray,
): String {
    for (i in 0 until chars.size) {
        val mask =
            when (i % 7) {
                0 -> 0x18
                1 -> 0x4b
                2 -> 0x8
                3 -> 0x2a
                4 -> 0x13
                5 -> 0x29
                else -> 0x12
            }
        // XORs each char with idePBuild XOR a position mask, so the masks repeat every seven chars
        // (index 8 reuses the index-1 mask), and running the same step twice restores the input.
        chars[i] = (chars[i].code xor (idePBuild xor mask)).toChar()
    }
    // intern returns the pooled instance, so equal results share one String object.
    return String(chars).intern()
}
