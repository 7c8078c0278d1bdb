/*
 * Builds a 24 by 24 dp icon as an extension property on Icon from a single dark filled path made
 * of three subpaths: an outer outline of two overlapping sheets, and two inner regions traced in
 * the opposite direction. Under the NonZero fill rule those inner regions cancel the outer
 * winding, so they render as holes and only a 2-unit-wide frame is painted. The getter builds once
 * and caches the result. The name comes from the second entry of a string table decoded at file
 * load with toCharsFixed and decryptString.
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
 * Cache filled by the first getter call and returned on every later one.
 */
private var _documentation: ImageVector? = null

// Decoded string table
private val strings: Array<String> =
    run {
        val ss = Array(2) { "" }
        var i = 0
        val s = ""
        val length = s.length
        // Length of the first entry. Each later entry's length is the code of the char that
        // precedes it.
        var c = 6
        var i1 = -1
        // Returns the blank initial entries when there is nothing to decode.
        if (s.isEmpty()) return@run ss
        while (true) {
            i1++
            val s1 = decryptString(43, toCharsFixed(s.substring(i1, i1 + c)))
            ss[i++] = s1
            i1 += c
            if (i1 >= length) break
            c = s[i1].code
        }
        ss
    }

public val Icon.documentation: ImageVector
    get() {
        // Returns the cached vector when it is already built.
        if (_documentation != null) return _documentation!!
        _documentation =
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
                        // Outer outline: a top-right sheet from x 10 to 21 with its top-right
                        // corner cut diagonally from (17.625,3) to (21,6), joined to a lower-left
                        // sheet from x 3 to 14 that reaches down to y 22.
                        moveTo(17.625f, 3.0001f)
                        lineTo(10.0f, 2.9971f)
                        verticalLineTo(7.9971f)
                        lineTo(3.0f, 8.0001f)
                        verticalLineTo(19.9571f)
                        curveTo(3.0f, 21.0855f, 4.029f, 22.0001f, 5.2984f, 22.0001f)
                        horizontalLineTo(12.0079f)
                        curveTo(13.2462f, 22.0001f, 14.0f, 21.1008f, 14.0f, 20.0001f)
                        verticalLineTo(17.0001f)
                        horizontalLineTo(18.7466f)
                        curveTo(19.9911f, 17.0001f, 21.0f, 16.1034f, 21.0f, 14.9971f)
                        verticalLineTo(6.0001f)
                        // This diagonal forms the cut corner.
                        lineTo(17.625f, 3.0001f)
                        close()
                        // Inner region of the lower-left sheet, inset 2 units. It runs leftward
                        // along its bottom, whereas the outer outline runs rightward, so it fills
                        // as a hole.
                        moveTo(12.0f, 20.0001f)
                        lineTo(5.0f, 19.9571f)
                        verticalLineTo(9.9971f)
                        horizontalLineTo(10.0f)
                        verticalLineTo(14.9971f)
                        // Rounds the corner where the lower-left sheet meets the upper sheet's
                        // bottom edge.
                        curveTo(10.0f, 16.1016f, 10.7574f, 17.0001f, 12.0f, 17.0001f)
                        verticalLineTo(20.0001f)
                        close()
                        // Inner region of the top-right sheet, with a notch from (15.375,5) down
                        // to y 8 that follows the cut corner. It is also traced opposite to the
                        // outer outline.
                        moveTo(15.375f, 5.0001f)
                        verticalLineTo(8.0001f)
                        horizontalLineTo(19.0f)
                        verticalLineTo(15.0001f)
                        horizontalLineTo(12.0f)
                        verticalLineTo(5.0001f)
                        horizontalLineTo(15.375f)
                        close()
                    }
                }.build()
        return _documentation!!
    }

private fun toCharsFixed(str: String): CharArray {
    val chars = str.toCharArray()
    // One-char strings get one extra XOR with 0x46, the same value decryptString uses at index 6.
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x46).toChar()
    return chars
}

private fun decryptString(
    idePBuild: Int,
    chars: CharArray,
): String {
    for (i in 0 until chars.size) {
        val mask =
            when (i % 7) {
                0 -> 0x33
                1 -> 0x6
                2 -> 0x4
                3 -> 0x58
                4 -> 0x5c
                5 -> 0x1
                else -> 0x46
            }
        // Each char is XORed with idePBuild XOR the mask for i % 7; for example, index 7 reuses
        // the index-0 mask.
        chars[i] = (chars[i].code xor (idePBuild xor mask)).toChar()
    }
    // Interned, so equal decoded strings share one object.
    return String(chars).intern()
}
