/*
 * Builds a 24 by 24 dp vector icon as an extension property on Icon, made of three filled
 * dark-grey paths: two curved bands that sweep outward from the left edge and a small disc in the
 * lower-left corner. The getter constructs the ImageVector on its first read and keeps it in a
 * file-private nullable field, so later reads return that same object. The vector's name comes
 * from a small string table that is filled once, when the file's top-level values are initialised,
 * by cutting an encoded string into chunks and passing each through prepareChars and then
 * decodeString.
 */
@file:JvmName("BlogKt")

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

/**
 * Holds the built icon and stays null until the getter first runs.
 */
private var _blog: ImageVector? = null

// Length-prefixed string table: the first chunk is 6 chars long, every later chunk is preceded by its length.
private val decodedStrings: Array<String> =
    {
            val strings = Array<String>(2) { "" }
            val encoded = ""
            var index = 0
            var chunkLength = '\u0006'.code
            var offset = -1
            while (encoded.isNotEmpty()) {
                // Steps past the length character in front of each chunk; because offset starts at
                // -1, the first pass lands on 0, since the first chunk has no prefix.
                offset++
                strings[index++] = decodeString(7, prepareChars(encoded.substring(offset, offset + chunkLength)))
                // Worked: with the starting length of 6, the first chunk is encoded[0..6), offset
                // then becomes 6, encoded[6] gives the next length, and the next pass reads from
                // index 7.
                offset += chunkLength
                // Stops once the last chunk reaches the end of the encoded string, so no length
                // character is read past it.
                if (offset >= encoded.length) {
                    break
                }
                chunkLength = encoded[offset].code
            }

            strings
        }
        .invoke()

val Icon.blog: ImageVector
    get() {
        if (_blog != null) {
            return _blog!!
        }
        // The getter builds the icon only on its first read and names it with the second table
        // entry.
        _blog =
            Builder(
                    name = decodedStrings[1],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24.0f,
                    viewportHeight = 24.0f,
                )
                .apply {
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = Butt,
                        strokeLineJoin = Miter,
                        strokeLineMiter = 4.0f,
                        fillAlpha = 1.0f,
                        strokeAlpha = 1.0f,
                        pathFillType = NonZero,
                    ) {
                        // The first band runs out from the left edge and is closed by a second
                        // curve, which makes it 2.2 units thick at the left (4.0 to 6.2) and 2.2
                        // wide at the bottom (18.3 to 20.5).
                        moveTo(4.1f, 4.0f)
                        verticalLineTo(6.2f)
                        curveTo(11.6f, 6.8f, 17.5f, 12.7f, 18.3f, 20.1f)
                        horizontalLineTo(20.5f)
                        curveTo(19.7f, 11.5f, 12.8f, 4.6f, 4.1f, 4.0f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = Butt,
                        strokeLineJoin = Miter,
                        strokeLineMiter = 4.0f,
                        fillAlpha = 1.0f,
                        strokeAlpha = 1.0f,
                        pathFillType = NonZero,
                    ) {
                        // The second band is smaller and nested inside the first, with the same
                        // 2.2-unit thickness at both ends.
                        moveTo(4.1f, 10.0f)
                        verticalLineTo(12.2f)
                        curveTo(8.3f, 12.7f, 11.6f, 16.0f, 12.3f, 20.1f)
                        horizontalLineTo(14.5f)
                        curveTo(13.8f, 14.8f, 9.5f, 10.5f, 4.1f, 10.0f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = Butt,
                        strokeLineJoin = Miter,
                        strokeLineMiter = 4.0f,
                        fillAlpha = 1.0f,
                        strokeAlpha = 1.0f,
                        pathFillType = NonZero,
                    ) {
                        // Four cubic curves trace a near-circle centred at (5.7, 18.7) with radius
                        // 2.2.
                        moveTo(3.5f, 18.7f)
                        curveTo(3.5f, 17.5f, 4.5f, 16.5f, 5.7f, 16.5f)
                        curveTo(6.9f, 16.5f, 7.9f, 17.5f, 7.9f, 18.7f)
                        curveTo(7.9f, 19.9f, 6.9f, 20.9f, 5.7f, 20.9f)
                        curveTo(4.5f, 20.9f, 3.5f, 19.9f, 3.5f, 18.7f)
                        close()
                    }
                }
                .build()
        return _blog!!
    }

// Single-character chunks get an extra XOR on their only character.
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk is XORed with 0x29 here and then XORed again in decodeString,
        // which for position 0 uses 7 xor 22 = 17.
        chars[0] = (chars[0].code xor 0x29).toChar()
    }
    return chars
}

/** XORs each character with the key combined with a position-dependent value. */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val xorWith = when (i % 7) {
            0 -> 22
            1 -> 16
            2 -> 123
            3 -> 29
            4 -> 41
            5 -> 91
            6 -> 41
            else -> 41
        }

        // Worked: the key in this file is 7, so position 0 is XORed with 7 xor 22 = 17, and
        // position 7 wraps back to that value because 7 % 7 is 0.
        chars[i] = (chars[i].code xor (key xor xorWith)).toChar()
    }

    // intern returns the JVM's pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}
