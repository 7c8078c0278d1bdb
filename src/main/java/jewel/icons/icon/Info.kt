/*
 * Builds a 24 by 24 vector image from one nonzero path with three contours (an outer circle, a dot
 * and a stem) and caches it for Icon.info. The dot and the stem wind opposite to the circle, so
 * they are cut out of it as holes. The name is slot 1 of a string table decoded at initialization
 * from chunks, using a first chunk of 6 characters, key 120 and its own masks.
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
 * Stays null until the first read, then keeps the one built image.
 */
private var cachedInfo: ImageVector? = null

// Decodes the length-prefixed, XOR-masked chunks packed into one literal.
private val strings: Array<String> = run {
    val result = Array<String>(2) { "" }
    var index = 0
    val encoded = ""
    val length = encoded.length
    // The first chunk is offsets 0 to 5; each later length comes from the character code just
    // before that chunk.
    var chunkLength = 6
    var position = -1
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        position++
        result[index++] = decode(120, toChars(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result
}

/**
 * Returns the cached image when it exists; otherwise it builds the image once with a 24 dp default
 * size over a 24 unit viewport, so one unit maps to one dp.
 */
public val Icon.info: ImageVector
    get() {
        if (cachedInfo != null) return cachedInfo!!
        cachedInfo =
            ImageVector.Builder(
                    name = strings[1],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                )
                .apply {
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        // Circle of radius 9 centered at (12, 12), traced from its bottom point.
                        // The upper right quarter is split at the 45 degree point (18.364, 5.636),
                        // which is 12 plus and minus 9 times 0.7071.
                        moveTo(12f, 21f)
                        curveTo(7.0294f, 21f, 3f, 16.9706f, 3f, 12f)
                        curveTo(3f, 7.0294f, 7.0294f, 3f, 12f, 3f)
                        curveTo(14.3869f, 3f, 16.6761f, 3.9482f, 18.364f, 5.636f)
                        curveTo(20.0518f, 7.3239f, 21f, 9.6131f, 21f, 12f)
                        curveTo(21f, 16.9706f, 16.9706f, 21f, 12f, 21f)
                        close()
                        // Dot of radius 1.5 centered at (12, 7.5), wound opposite to the outer
                        // circle, so the nonzero rule leaves it unfilled.
                        moveTo(10.5f, 7.5f)
                        curveTo(10.5f, 8.3284f, 11.1716f, 9f, 12f, 9f)
                        curveTo(12.8284f, 9f, 13.5f, 8.3284f, 13.5f, 7.5f)
                        curveTo(13.5f, 6.6716f, 12.8284f, 6f, 12f, 6f)
                        curveTo(11.1716f, 6f, 10.5f, 6.6716f, 10.5f, 7.5f)
                        close()
                        // Stem from x = 11 to 13 down to y = 18, with a one-unit tab to the left
                        // at the top and a rounded top right corner; it also winds opposite to the
                        // circle.
                        moveTo(10f, 12.0393f)
                        horizontalLineTo(11f)
                        verticalLineTo(18f)
                        horizontalLineTo(13f)
                        verticalLineTo(12f)
                        curveTo(13f, 11.7452f, 12.8988f, 11.5009f, 12.7186f, 11.3207f)
                        curveTo(12.5385f, 11.1406f, 12.2941f, 11.0393f, 12.0393f, 11.0393f)
                        horizontalLineTo(10f)
                        verticalLineTo(12.0393f)
                        close()
                    }
                }
                .build()
        return cachedInfo!!
    }

/**
 * A one-character chunk has its character XORed with 0x6e; any longer chunk is left as split.
 */
private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6e).toChar()
    }
    return chars
}

/**
 * Mask entries repeat every 7 characters and are each combined with the key 120, so positions 5
 * and 12 both use 90.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 60
            1 -> 27
            2 -> 71
            3 -> 73
            4 -> 127
            5 -> 90
            else -> 110
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
