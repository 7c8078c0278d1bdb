/*
 * Builds a 24 by 24 dp vector icon once and caches it in a file-private variable, so later reads
 * of Icon.whatsNew return the same ImageVector. The icon name comes from a two-entry string table.
 * That table is filled when the file initializes, by cutting an encoded literal into
 * length-prefixed chunks and XOR-decoding each one. Two filled paths make up the drawing: a small
 * disc, and below it a shape that mirrors itself about x ≈ 12.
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

public val Icon.whatsNew: ImageVector
    get() {
        // Checked first so the Builder and path work run only on the first read. The double-bang
        // is needed because smart casts do not apply to a mutable top-level var.
        if (_whatsNew != null) {
            return _whatsNew!!
        }
        _whatsNew = Builder(name = strings[0], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // Four cubic curves with control offsets of 1.1046 (about 0.552 times the radius of 2)
            // trace a circle of radius 2 centred at (12.042, 5).
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                moveTo(14.042f, 5.0f)
                curveTo(14.042f, 6.1046f, 13.1466f, 7.0f, 12.042f, 7.0f)
                curveTo(10.9374f, 7.0f, 10.042f, 6.1046f, 10.042f, 5.0f)
                curveTo(10.042f, 3.8954f, 10.9374f, 3.0f, 12.042f, 3.0f)
                curveTo(13.1466f, 3.0f, 14.042f, 3.8954f, 14.042f, 5.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                // Starts at the centre point (12.039, 12), runs out to x = 21 and down to y ≈ 18,
                // dips back to (12.039, 22), then crosses to x = 3, so the left and right halves
                // match.
                moveTo(12.039f, 12.0f)
                curveTo(13.1905f, 9.5621f, 15.6428f, 8.0051f, 18.339f, 8.0f)
                horizontalLineTo(21.0f)
                lineTo(21.033f, 17.967f)
                horizontalLineTo(18.039f)
                curveTo(15.4136f, 17.9943f, 13.0556f, 19.5793f, 12.039f, 22.0f)
                curveTo(10.8873f, 19.5623f, 8.4351f, 18.0053f, 5.739f, 18.0f)
                horizontalLineTo(3.0f)
                verticalLineTo(8.0f)
                horizontalLineTo(5.739f)
                curveTo(8.4352f, 8.0051f, 10.8875f, 9.5621f, 12.039f, 12.0f)
                close()
            }
        }
        .build()
        return _whatsNew!!
    }

/**
 * Holds the built icon after the first read; nothing in this file clears it.
 */
private var _whatsNew: ImageVector? = null

@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    // One slot per decoded string; the final cast relies on the loop having filled each slot.
    val result = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    // Only the first chunk's length is fixed here; each later length is the code of the char just
    // before that chunk. Trace: position goes from -1 to 0, chars 0..7 are decoded, position moves
    // to 8, the code of char 8 becomes the next length, and the next pass steps past it before
    // cutting.
    var chunkLength = 8
    var position = -1
    // An empty literal skips the loop and returns two empty entries.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        position++
        result[index++] = decodeChars(93, toMaskedChars(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result as Array<String>
}

/**
 * Only a one-char chunk is altered, by XOR of its single char with 0xE; longer chunks pass through
 * unchanged.
 */
private fun toMaskedChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xE).toChar()
    }
    return chars
}

/**
 * Each char is XORed with seed XOR a key chosen by index mod 7, so the key pattern repeats every
 * seven chars; index 7 uses the same key as index 0. Interning makes equal results share one
 * String instance.
 */
private fun decodeChars(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 26
            1 -> 26
            2 -> 10
            3 -> 119
            4 -> 119
            5 -> 116
            else -> 14
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
