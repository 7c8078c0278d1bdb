/*
 * Lazily builds and caches a 24x24 dp vector icon as an Icon extension. One path holds three
 * subpaths: a rounded triangular outline, a circle of radius 1.5 centred near (11.99, 16.5), and a
 * 2-by-5 bar from (11, 8) to (13, 13). The name is index 0 of a string array built once from
 * length-prefixed chunks through prepareWarningChunk and decodeWarningChunk.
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
 * The vector is built on the first read and then reused from `_warning`.
 */
val Icon.warning: ImageVector
    get() = _warning ?: ImageVector.Builder(
        name = warningStrings[0],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24F,
        viewportHeight = 24F
    ).apply {
        // The circle and bar are traced with the opposite winding to the triangle, so NonZero fill
        // leaves them as holes.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1F,
            stroke = null,
            strokeAlpha = 1F,
            strokeLineWidth = 0F,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4F,
            pathFillType = PathFillType.NonZero
        ) {
            moveTo(12.9459f, 3.5521f)
            lineTo(21.5199f, 18.4001f)
            curveTo(21.9439f, 19.1351f, 21.8499f, 20.0001f, 21.0009f, 20.0001f)
            horizontalLineTo(3.8549f)
            curveTo(3.0049f, 20.0001f, 2.0379f, 19.1351f, 2.4629f, 18.4001f)
            lineTo(11.0359f, 3.5521f)
            curveTo(11.233f, 3.211f, 11.597f, 3.001f, 11.9909f, 3.001f)
            curveTo(12.3848f, 3.001f, 12.7488f, 3.211f, 12.9459f, 3.5521f)
            close()
            moveTo(13.4909f, 16.5001f)
            curveTo(13.4909f, 15.6717f, 12.8193f, 15.0001f, 11.9909f, 15.0001f)
            curveTo(11.1624f, 15.0001f, 10.4909f, 15.6717f, 10.4909f, 16.5001f)
            curveTo(10.4909f, 17.3285f, 11.1624f, 18.0001f, 11.9909f, 18.0001f)
            curveTo(12.8193f, 18.0001f, 13.4909f, 17.3285f, 13.4909f, 16.5001f)
            close()
            moveTo(10.9999f, 8.0001f)
            verticalLineTo(13.0001f)
            horizontalLineTo(12.9999f)
            verticalLineTo(8.0001f)
            horizontalLineTo(10.9999f)
            close()
        }
    }.build().also { _warning = it }

/**
 * Null until the getter first builds the vector.
 */
private var _warning: ImageVector? = null

// Strings are kept masked and decoded once when the file class loads.
private val warningStrings: Array<String> = run {
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    val length = packed.length
    // The first chunk here is 7 characters; later lengths come from prefix characters.
    var chunkLength = 7
    var offset = -1
    if (packed.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[count++] = decodeWarningChunk(3, prepareWarningChunk(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    strings as Array<String>
}

private fun prepareWarningChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        // One-character chunks are first XORed with 0x66.
        chars[0] = (chars[0].code xor 0x66).toChar()
    }
    return chars
}

private fun decodeWarningChunk(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The seven masks repeat by index. For example, index 3 gives mask 73, and 3 xor 73 = 74
        // is XORed into that character.
        val mask = when (index % 7) {
            0 -> 89
            1 -> 103
            2 -> 16
            3 -> 73
            4 -> 94
            5 -> 94
            else -> 102
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
