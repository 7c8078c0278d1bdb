/*
 * Builds a 24 by 24 icon of six filled dots in two columns of three, and keeps it for reuse. The
 * getter checks a file-private cache, builds the vector only when the cache is null, stores it and
 * returns the same instance on later calls. The vector's name comes from index 0 of a string
 * table. The file computes that table once at initialization by splitting packed data into chunks,
 * unmasking each chunk and decoding it with a position-based XOR.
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

public val Icon.drag: ImageVector
    get() {
        // Reading the field into a local once lets the null check smart-cast the value to
        // non-null.
        val cached: ImageVector? = cachedDrag
        if (cached != null) return cached

        val vector = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f
        ).apply {
            // Each path is one circle of radius 2, drawn as four cubic quarter arcs; the 1.1046
            // control offset is 2 times about 0.5523, the usual constant for approximating a
            // quarter circle with a cubic curve.
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                // Left column, centre (8.5, 5); this path and the next two step down 7 units each,
                // to y = 12 and y = 19.
                moveTo(8.5f, 7.0f)
                curveTo(9.6046f, 7.0f, 10.5f, 6.1046f, 10.5f, 5.0f)
                curveTo(10.5f, 3.8954f, 9.6046f, 3.0f, 8.5f, 3.0f)
                curveTo(7.3954f, 3.0f, 6.5f, 3.8954f, 6.5f, 5.0f)
                curveTo(6.5f, 6.1046f, 7.3954f, 7.0f, 8.5f, 7.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(8.5f, 14.0f)
                curveTo(9.6046f, 14.0f, 10.5f, 13.1046f, 10.5f, 12.0f)
                curveTo(10.5f, 10.8954f, 9.6046f, 10.0f, 8.5f, 10.0f)
                curveTo(7.3954f, 10.0f, 6.5f, 10.8954f, 6.5f, 12.0f)
                curveTo(6.5f, 13.1046f, 7.3954f, 14.0f, 8.5f, 14.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(8.5f, 21.0f)
                curveTo(9.6046f, 21.0f, 10.5f, 20.1046f, 10.5f, 19.0f)
                curveTo(10.5f, 17.8954f, 9.6046f, 17.0f, 8.5f, 17.0f)
                curveTo(7.3954f, 17.0f, 6.5f, 17.8954f, 6.5f, 19.0f)
                curveTo(6.5f, 20.1046f, 7.3954f, 21.0f, 8.5f, 21.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                // Right column: the same three dots shifted right by 7, to x = 15.5.
                moveTo(15.5f, 7.0f)
                curveTo(16.6046f, 7.0f, 17.5f, 6.1046f, 17.5f, 5.0f)
                curveTo(17.5f, 3.8954f, 16.6046f, 3.0f, 15.5f, 3.0f)
                curveTo(14.3954f, 3.0f, 13.5f, 3.8954f, 13.5f, 5.0f)
                curveTo(13.5f, 6.1046f, 14.3954f, 7.0f, 15.5f, 7.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(15.5f, 14.0f)
                curveTo(16.6046f, 14.0f, 17.5f, 13.1046f, 17.5f, 12.0f)
                curveTo(17.5f, 10.8954f, 16.6046f, 10.0f, 15.5f, 10.0f)
                curveTo(14.3954f, 10.0f, 13.5f, 10.8954f, 13.5f, 12.0f)
                curveTo(13.5f, 13.1046f, 14.3954f, 14.0f, 15.5f, 14.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(15.5f, 21.0f)
                curveTo(16.6046f, 21.0f, 17.5f, 20.1046f, 17.5f, 19.0f)
                curveTo(17.5f, 17.8954f, 16.6046f, 17.0f, 15.5f, 17.0f)
                curveTo(14.3954f, 17.0f, 13.5f, 17.8954f, 13.5f, 19.0f)
                curveTo(13.5f, 20.1046f, 14.3954f, 21.0f, 15.5f, 21.0f)
                close()
            }
        }.build()
        cachedDrag = vector
        return vector
    }

private var cachedDrag: ImageVector? = null

// Decoded string table, read from length-prefixed chunks of the packed data.
private val strings: Array<String> = run {
    // The table size of 2 must cover every chunk in data, because each loop pass writes one entry.
    val result = arrayOfNulls<String>(2)
    var count = 0
    val data = ""
    val length = data.length
    // The first chunk's length is fixed here because data has no length char in front of it.
    var chunkLength = 4
    // Starts at -1 so that the increment at the top of the loop lands on 0 for the first chunk
    // and, on later passes, steps past each length char.
    var offset = -1
    if (data.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        result[count++] = decode(56, unmask(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        // The char just after a chunk gives the next chunk's length through its code. For example,
        // the first chunk reads data[0..4), offset becomes 4, data[4].code is the next length, and
        // the next pass starts reading at 5.
        chunkLength = data[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

/**
 * Only a chunk shorter than two chars is changed, by XORing its first char with 0x32; longer
 * chunks come back as a plain char array.
 */
private fun unmask(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x32).toChar()
    }
    return chars
}

/**
 * Each char is XORed with key xor a mask chosen by index % 7; with key 56, index 0 uses 56 xor 46
 * = 22 and index 1 uses 56 xor 88 = 96. XOR is its own inverse, so applying the same key and index
 * pattern again restores the input.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 46
            1 -> 88
            2 -> 51
            3 -> 110
            4 -> 51
            5 -> 112
            else -> 50
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled canonical instance, so equal decoded strings share one object.
    return String(chars).intern()
}
