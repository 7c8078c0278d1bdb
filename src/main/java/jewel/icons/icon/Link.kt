/*
 * Builds a 24 by 24 vector icon from two filled, diagonally placed rounded outlines and exposes it
 * as an Icon extension property that builds the vector once and then serves the cached instance.
 * Its name is read from lookupStrings, which this file declares privately, so it does not clash
 * with same-named values in other files.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.link: ImageVector
    get() {
        val current = _link
        if (current != null) {
            return current
        }
        // Index 0 of this file's lookupStrings names the icon.
        _link = ImageVector.Builder(
            name = lookupStrings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Upper-right outline, spanning x about 10.3 to 22.5 and y 4 to 16.2, with its rounded
            // end at the top right.
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(17.9988f, 4.0f)
                curveTo(19.1988f, 4.0f, 20.2988f, 4.5f, 21.1988f, 5.3f)
                curveTo(22.0988f, 6.2f, 22.4988f, 7.3f, 22.4988f, 8.5f)
                curveTo(22.4988f, 9.7f, 22.0988f, 10.8f, 21.1988f, 11.7f)
                lineTo(16.6988f, 16.2f)
                lineTo(15.2988f, 14.8f)
                lineTo(19.7988f, 10.3f)
                curveTo(20.7988f, 9.3f, 20.7988f, 7.7f, 19.7988f, 6.7f)
                curveTo(18.7988f, 5.7f, 17.1988f, 5.7f, 16.1988f, 6.7f)
                lineTo(11.6988f, 11.2f)
                lineTo(10.2988f, 9.8f)
                lineTo(14.7988f, 5.3f)
                curveTo(15.5988f, 4.5f, 16.7988f, 4.0f, 17.9988f, 4.0f)
                close()
            }
            // Lower-left outline, spanning x about 1.5 to 14.2 and y 7.3 to 19.5, rounded at the
            // bottom left.
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(4.6992f, 16.7998f)
                curveTo(5.6992f, 17.7998f, 7.2992f, 17.7998f, 8.2992f, 16.7998f)
                lineTo(12.7992f, 12.2998f)
                lineTo(14.1992f, 13.6998f)
                lineTo(9.6992f, 18.1998f)
                curveTo(8.7992f, 19.0998f, 7.6992f, 19.4998f, 6.4992f, 19.4998f)
                curveTo(5.2992f, 19.4998f, 4.1992f, 19.0998f, 3.2992f, 18.1998f)
                curveTo(1.4992f, 16.3998f, 1.4992f, 13.5998f, 3.2992f, 11.7998f)
                lineTo(7.7992f, 7.2998f)
                lineTo(9.1992f, 8.6998f)
                lineTo(4.6992f, 13.1998f)
                curveTo(3.6992f, 14.1998f, 3.6992f, 15.7998f, 4.6992f, 16.7998f)
                close()
            }
        }.build()

        return _link!!
    }

private var _link: ImageVector? = null

@Suppress("UNCHECKED_CAST")
private val lookupStrings: Array<String> = run {
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = 4
    var offset = -1
    // With no encoded characters the loop never runs and Array(2) fills both slots, which keeps
    // lookupStrings[0] in range.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[index++] = decodeChars(110, toChars(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = encoded[offset].code
    }
    strings as Array<String>
}

private fun toChars(value: String): CharArray {
    val chars = value.toCharArray()
    // A one-char chunk gets an extra XOR with 0x10, and longer chunks pass through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x10).toChar()
    }
    return chars
}

// XORs each char with the key combined with a position-dependent mask.
private fun decodeChars(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 78
            1 -> 124
            2 -> 69
            3 -> 67
            4 -> 7
            5 -> 90
            else -> 16
        }
        // The mask cycles every 7 positions. At position 4 it is 7, so with key 110 each such char
        // is XORed with 110 xor 7 = 105.
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // intern makes equal decoded strings share one pooled instance.
    return String(chars).intern()
}
