/*
 * Provides a cross-shaped 24 by 24 dp vector icon as an extension property on Icon, filled with
 * the even-odd rule. The getter builds the ImageVector on its first access and caches it in a
 * file-private field for later reads. Its name is the first entry of a two-slot string table
 * decoded once at file initialisation, using key 77 and a first chunk length of 5.
 */
@file:JvmName("ClearKt")

package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * Holds the built vector and is null until the getter first runs.
 */
private var _clear: ImageVector? = null

// Length-prefixed string table: the first chunk is 5 chars long, every later chunk is preceded by its length.
private val decodedStrings: Array<String> =
    {
        val strings = Array<String>(2) { "" }
        val encoded = ""
        var index = 0
        var chunkLength = '\u0005'.code
        var offset = -1
        while (encoded.isNotEmpty()) {
            // Steps over the length prefix; starting at -1 puts the first chunk, which has no
            // prefix, at index 0.
            offset++
            strings[index++] = decodeString(77, prepareChars(encoded.substring(offset, offset + chunkLength)))
            offset += chunkLength
            // Ends the loop once the current chunk reaches the end of the encoded string.
            if (offset >= encoded.length) {
                break
            }
            // The character right after a chunk gives the length of the next chunk.
            chunkLength = encoded[offset].code
        }

        strings
    }
        .invoke()

val Icon.clear: ImageVector
    get() {
        if (_clear != null) {
            return _clear!!
        }
        // Built once; the icon takes its name from table index 0, while the other icons here use
        // index 1.
        _clear =
            Builder(
                    name = decodedStrings[0],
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
                        pathFillType = EvenOdd,
                    ) {
                        // The cross is one twelve-segment outline of two diagonal bars about 2
                        // units wide, crossing at (12, 12). Their inner corners sit 1.414 from the
                        // centre, at (10.586, 12), (12, 10.586), (13.414, 12) and (12, 13.414).
                        moveTo(19.707f, 5.707f)
                        lineTo(18.293f, 4.293f)
                        lineTo(12.0f, 10.586f)
                        lineTo(5.707f, 4.293f)
                        lineTo(4.293f, 5.707f)
                        lineTo(10.586f, 12.0f)
                        lineTo(4.293f, 18.293f)
                        lineTo(5.707f, 19.707f)
                        lineTo(12.0f, 13.414f)
                        lineTo(18.293f, 19.707f)
                        lineTo(19.707f, 18.293f)
                        lineTo(13.414f, 12.0f)
                        lineTo(19.707f, 5.707f)
                        close()
                    }
                }
                .build()
        return _clear!!
    }

// Single-character chunks get an extra XOR on their only character.
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk is XORed with 0x20 here and then with 77 xor 63 = 114 in
        // decodeString.
        chars[0] = (chars[0].code xor 0x20).toChar()
    }
    return chars
}

/** XORs each character with the key combined with a position-dependent value. */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val xorWith = when (i % 7) {
            0 -> 63
            1 -> 101
            2 -> 96
            3 -> 44
            4 -> 127
            5 -> 55
            6 -> 32
            else -> 32
        }

        // Worked: position 0 uses 77 xor 63 = 114 and position 1 uses 77 xor 101 = 40, and the
        // values repeat every seven characters.
        chars[i] = (chars[i].code xor (key xor xorWith)).toChar()
    }

    // Interned, so equal decoded names share one pooled String instance.
    return String(chars).intern()
}
