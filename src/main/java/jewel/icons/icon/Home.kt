/*
 * Builds a 24 by 24 house-shaped vector image from one even-odd path and caches it for Icon.home.
 * Its name is slot 1 of a string table decoded at initialization by the same chunk scheme as the
 * other icon files, here with a first chunk of 6 characters, key 74 and its own mask table.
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
 * Filled on the first read of Icon.home and returned unchanged on every later read.
 */
private var cachedHome: ImageVector? = null

// Decodes the length-prefixed, XOR-masked chunks packed into one literal.
private val strings: Array<String> = run {
    val result = Array<String>(2) { "" }
    var index = 0
    val encoded = ""
    val length = encoded.length
    // The first chunk spans offsets 0 to 5; the character at offset 6 gives the second chunk's
    // length, and that chunk starts at offset 7.
    var chunkLength = 6
    var position = -1
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        position++
        result[index++] = decode(74, toChars(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result
}

public val Icon.home: ImageVector
    get() {
        if (cachedHome != null) return cachedHome!!
        // The name is taken from slot 1, the second decoded chunk.
        cachedHome =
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
                        pathFillType = PathFillType.EvenOdd,
                    ) {
                        // The roof peak is at (12, 3) and the walls run down to y = 21. The door
                        // opening spans x = 10 to 14, and its top is a half circle of radius 2
                        // centered at (12, 15). As this is a single contour, even-odd fills the
                        // same area as nonzero would.
                        moveTo(12f, 3f)
                        lineTo(5f, 10f)
                        verticalLineTo(21f)
                        horizontalLineTo(10f)
                        verticalLineTo(15f)
                        curveTo(10f, 13.8954f, 10.8954f, 13f, 12f, 13f)
                        curveTo(13.1046f, 13f, 14f, 13.8954f, 14f, 15f)
                        verticalLineTo(21f)
                        horizontalLineTo(19f)
                        verticalLineTo(10f)
                        lineTo(12f, 3f)
                        close()
                    }
                }
                .build()
        return cachedHome!!
    }

/**
 * A one-character chunk gets an extra XOR with 0x50 on its only character; longer chunks are
 * returned as split.
 */
private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x50).toChar()
    }
    return chars
}

/**
 * Each character is XORed with 74 xor the mask for its position modulo 7, so positions 0 and 7
 * both use 23.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 23
            1 -> 21
            2 -> 37
            3 -> 73
            4 -> 120
            5 -> 60
            else -> 80
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
