/*
 * Builds a 24 by 24 vector image from three filled paths and caches it in a file-level field, so
 * the Icon.help getter builds it only once. The image name is slot 0 of a string table that is
 * filled at initialization. To fill it, the packed literal is split into chunks, each chunk passes
 * through toChars and then decode, and the results fill the array in order.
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
 * Null until the first read of Icon.help; after that, every read returns this same instance.
 */
private var cachedHelp: ImageVector? = null

// Decodes the length-prefixed, XOR-masked chunks packed into one literal.
private val strings: Array<String> = run {
    val result = Array<String>(2) { "" }
    var index = 0
    val encoded = ""
    val length = encoded.length
    // This is the length of the first chunk only; each later chunk's length is the code of the
    // character just before that chunk.
    var chunkLength = 4
    // Starts at -1 because the loop increments before reading, so the first chunk begins at offset
    // 0.
    var position = -1
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        // With a first length of 4, the chunk covers offsets 0 to 3 and position becomes 4. The
        // character at offset 4 gives the next length n, and the next pass reads offsets 5 to 4 +
        // n.
        position++
        result[index++] = decode(107, toChars(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        // Stopping when the cursor reaches the end means the literal ends right after a chunk,
        // with no trailing length character.
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result
}

public val Icon.help: ImageVector
    get() {
        if (cachedHelp != null) return cachedHelp!!
        cachedHelp =
            ImageVector.Builder(
                    name = strings[0],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                )
                .apply {
                    // Circle of radius 2 centered at (16, 4), made of four cubic quarter arcs;
                    // 1.1046 is about 0.5523 times the radius.
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        moveTo(16f, 6f)
                        curveTo(17.1046f, 6f, 18f, 5.1046f, 18f, 4f)
                        curveTo(18f, 2.8954f, 17.1046f, 2f, 16f, 2f)
                        curveTo(14.8954f, 2f, 14f, 2.8954f, 14f, 4f)
                        curveTo(14f, 5.1046f, 14.8954f, 6f, 16f, 6f)
                        close()
                    }
                    // One outline with rounded top corners that runs down to y = 22; the step
                    // through (12, 18) and (21, 18) leaves the area right of x = 12 and below y =
                    // 18 unfilled.
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        moveTo(18f, 8f)
                        horizontalLineTo(15f)
                        curveTo(13.3431f, 8f, 12f, 9.3432f, 12f, 11f)
                        verticalLineTo(12f)
                        horizontalLineTo(6f)
                        curveTo(4.3432f, 12f, 3f, 13.3431f, 3f, 15f)
                        verticalLineTo(22f)
                        horizontalLineTo(12f)
                        verticalLineTo(18f)
                        horizontalLineTo(21f)
                        verticalLineTo(11f)
                        curveTo(21f, 9.3432f, 19.6569f, 8f, 18f, 8f)
                        close()
                    }
                    // Second circle of radius 2, centered at (8, 8) and traced from its rightmost
                    // point.
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        moveTo(10f, 8f)
                        curveTo(10f, 9.1046f, 9.1046f, 10f, 8f, 10f)
                        curveTo(6.8954f, 10f, 6f, 9.1046f, 6f, 8f)
                        curveTo(6f, 6.8954f, 6.8954f, 6f, 8f, 6f)
                        curveTo(9.1046f, 6f, 10f, 6.8954f, 10f, 8f)
                        close()
                    }
                }
                .build()
        return cachedHelp!!
    }

/**
 * Only a one-character chunk is changed here, by an XOR with 0x14 on its single character; longer
 * chunks pass through as split.
 */
private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key xor a mask chosen by position modulo 7, so position 9 uses the
 * entry for 2. Because XOR undoes itself, a second pass with the same key gives back the input.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 20
            1 -> 94
            2 -> 64
            3 -> 28
            4 -> 2
            5 -> 94
            else -> 20
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
