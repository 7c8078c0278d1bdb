/*
 * Builds a 24 by 24 gift icon as a Compose ImageVector and caches it in a file-level variable, so
 * later reads of the extension property return the same instance. Before any icon is built, the
 * file's string table is filled once at class load. decodeChars and then decodeString turn each
 * chunk of encoded text into one entry, and the builder's name comes from that table. The getter
 * adds four solid paths in order: the two bow loops, then the left and right halves of the box.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

// Strings are kept encoded as length-prefixed chunks and decoded once when the file class loads.
private val decryptedStrings: Array<String> = run {
    // Holds the two decoded strings in chunk order; the gift builder reads slot 1.
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    // The first chunk has a fixed length of 6 and no length prefix; offset starts at -1 because
    // the loop increments it before each read, so the first substring begins at 0.
    var chunkLength = 6
    var offset = -1
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[index++] = decodeString(33, decodeChars(encoded.substring(offset, offset + chunkLength)))
        // After a chunk, offset lands on the character that carries the next chunk's length; for
        // example, a first chunk at 0 to 5 leaves offset at 6, and the next read starts at 7.
        offset += chunkLength
        if (offset >= length) {
            break
        }
        // The length is the character's code value, so one character can encode any chunk length
        // up to 65535.
        chunkLength = encoded[offset].code
    }
    // The unchecked cast relies on the loop having written every one of the two slots.
    @Suppress("UNCHECKED_CAST")
    strings as Array<String>
}

private var _gift: ImageVector? = null

public val Icon.gift: ImageVector
    get() {
        // Lazy cache: the first read builds the vector, and every later read returns the stored
        // instance without rebuilding.
        if (_gift != null) {
            return _gift!!
        } else {
            val builder = ImageVector.Builder(
                name = decryptedStrings[1],
                defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp,
                viewportWidth = 24.0f,
                viewportHeight = 24.0f
            )
            // Left bow loop, starting and ending at (12, 7.8), where both loops meet above the
            // box.
            var pathBuilder = PathBuilder()
            pathBuilder.moveTo(12.0f, 7.8f)
            pathBuilder.lineTo(9.7476f, 4.0935f)
            pathBuilder.curveTo(9.4125f, 3.4234f, 8.7275f, 3.0f, 7.9782f, 3.0f)
            pathBuilder.curveTo(6.8857f, 3.0f, 6.0f, 3.8857f, 6.0f, 4.9782f)
            pathBuilder.curveTo(6.0f, 5.9212f, 6.6656f, 6.7331f, 7.5903f, 6.918f)
            pathBuilder.lineTo(12.0f, 7.8f)
            pathBuilder.close()
            builder.addPath(
                pathData = pathBuilder.nodes,
                pathFillType = PathFillType.NonZero,
                name = "",
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f
            )
            // Right bow loop, mirroring the left one around x = 12.
            pathBuilder = PathBuilder()
            pathBuilder.moveTo(12.0f, 7.8f)
            pathBuilder.lineTo(16.4097f, 6.918f)
            pathBuilder.curveTo(17.3344f, 6.7331f, 18.0f, 5.9212f, 18.0f, 4.9782f)
            pathBuilder.curveTo(18.0f, 3.8857f, 17.1143f, 3.0f, 16.0218f, 3.0f)
            pathBuilder.curveTo(15.2725f, 3.0f, 14.5875f, 3.4234f, 14.2524f, 4.0935f)
            pathBuilder.lineTo(12.0f, 7.8f)
            pathBuilder.close()
            builder.addPath(
                pathData = pathBuilder.nodes,
                pathFillType = PathFillType.NonZero,
                name = "",
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f
            )
            // Left box half spans x 4 to 11 and y 9 to 20; the curve from (7, 20) to (4, 17)
            // rounds the bottom-left corner with radius 3.
            pathBuilder = PathBuilder()
            pathBuilder.moveTo(4.0f, 9.0f)
            pathBuilder.horizontalLineTo(11.0f)
            pathBuilder.verticalLineTo(20.0f)
            pathBuilder.horizontalLineTo(7.0f)
            pathBuilder.curveTo(5.3432f, 20.0f, 4.0f, 18.6569f, 4.0f, 17.0f)
            pathBuilder.verticalLineTo(9.0f)
            pathBuilder.close()
            builder.addPath(
                pathData = pathBuilder.nodes,
                pathFillType = PathFillType.NonZero,
                name = "",
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f
            )
            // Right box half spans x 13 to 20; the 2-unit gap from x 11 to 13 between the halves
            // is left unfilled.
            pathBuilder = PathBuilder()
            pathBuilder.moveTo(13.0f, 20.0f)
            pathBuilder.verticalLineTo(9.0f)
            pathBuilder.horizontalLineTo(20.0f)
            pathBuilder.verticalLineTo(17.0f)
            pathBuilder.curveTo(20.0f, 18.6569f, 18.6569f, 20.0f, 17.0f, 20.0f)
            pathBuilder.horizontalLineTo(13.0f)
            pathBuilder.close()
            builder.addPath(
                pathData = pathBuilder.nodes,
                pathFillType = PathFillType.NonZero,
                name = "",
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f
            )
            // Stores the built vector so the null check above short-circuits on later reads.
            _gift = builder.build()
            return _gift!!
        }
    }

/**
 * Only a single-character input is changed, by XOR with 0x7f; longer inputs pass through unchanged
 * to decodeString.
 */
private fun decodeChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7f).toChar()
    }

    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    var position = 0

    while (chars.size > position) {
        val mask: Int
        // The mask cycles every 7 positions and is XORed with the key. For example, position 8
        // gives 8 % 7 = 1, so mask 16, and with key 33 each character is XORed with 33 xor 16 =
        // 49.
        when (position % 7) {
            0 -> mask = 126
            1 -> mask = 16
            2 -> mask = 101
            3 -> mask = 64
            4 -> mask = 127
            5 -> mask = 88
            else -> mask = 127
        }

        chars[position] = (chars[position].code xor (key xor mask)).toChar()
        position++
    }

    // Interning makes equal decoded strings share one instance in the JVM string pool.
    return String(chars).intern()
}
