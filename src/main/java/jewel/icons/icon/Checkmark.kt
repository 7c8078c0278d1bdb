/*
 * Provides a 24 by 24 dp checkmark vector icon as an extension property on Icon, drawn as one
 * closed outline filled with the even-odd rule. The getter builds the ImageVector lazily on its
 * first access and caches it in a file-private field. Its name is the second entry of a string
 * table that is decoded once, when the file is initialised, with each chunk passing through
 * prepareChars and then decodeString using key 42.
 */
@file:JvmName("CheckmarkKt")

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
 * Holds the built vector after the first read and is null before that.
 */
private var _checkmark: ImageVector? = null

// Length-prefixed string table: the first chunk is 6 chars long, every later chunk is preceded by its length.
private val decodedStrings: Array<String> =
    {
            val strings = Array<String>(2) { "" }
            val encoded = ""
            var index = 0
            var chunkLength = '\u0006'.code
            var offset = -1
            while (encoded.isNotEmpty()) {
                // Moves past the length character; the first pass goes from -1 to 0 because the
                // first chunk has no prefix.
                offset++
                strings[index++] = decodeString(42, prepareChars(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= encoded.length) {
                    break
                }
                // Reads the next chunk's length from the character just after the current chunk.
                chunkLength = encoded[offset].code
            }

            strings
        }
        .invoke()

val Icon.checkmark: ImageVector
    get() {
        // Every read after the first returns the cached vector without rebuilding it.
        if (_checkmark != null) {
            return _checkmark!!
        }
        _checkmark =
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
                        pathFillType = EvenOdd,
                    ) {
                        // The short arm runs down and to the left from the tip at (8.416, 20.414),
                        // and the long arm runs up and to the right; each arm is about 2 units
                        // thick, from the 1.414 offsets along both axes.
                        moveTo(8.416f, 20.414f)
                        lineTo(2.293f, 14.291f)
                        lineTo(3.707f, 12.877f)
                        lineTo(8.416f, 17.586f)
                        lineTo(21.209f, 4.793f)
                        lineTo(22.623f, 6.207f)
                        lineTo(8.416f, 20.414f)
                        close()
                    }
                }
                .build()
        return _checkmark!!
    }

// Single-character chunks get an extra XOR on their only character.
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk gets 0x64 applied here, then decodeString XORs it again with 42
        // xor 124 = 86.
        chars[0] = (chars[0].code xor 0x64).toChar()
    }
    return chars
}

/** XORs each character with the key combined with a position-dependent value. */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val xorWith = when (i % 7) {
            0 -> 124
            1 -> 32
            2 -> 21
            3 -> 76
            4 -> 2
            5 -> 11
            6 -> 100
            else -> 100
        }

        // Worked: position 0 uses 42 xor 124 = 86 and position 1 uses 42 xor 32 = 10, and the
        // pattern repeats every seven characters.
        chars[i] = (chars[i].code xor (key xor xorWith)).toChar()
    }

    // Interned, so equal decoded strings share one pooled instance.
    return String(chars).intern()
}
