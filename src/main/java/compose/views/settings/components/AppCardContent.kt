/*
 * Lays out a row of secondary text, a half-unit spacer and a copy button that copies a stored
 * string followed by the OS name and version. All three strings come from an eight-slot array
 * built once by buildStrings. buildStrings calls unpack twice, and unpack splits a packed literal
 * into chunks and runs each one through toChars and decode.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.OS

import components.CopyToClipboardButton

import compose.components.decorations.SecondaryText

import jewel.unit

import unnamed.SECONDARY_TEXT_COLOR

internal object AppCardContent {
    private val strings: Array<String> = buildStrings()

    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SecondaryText(strings.component8())
            Spacer(modifier = Modifier.width(0.5.unit))
            CopyToClipboardButton(
                textToCopy = strings.component7() + OS.getNameAndVersion(),
                contentDescription = strings.component6(),
                tint = SECONDARY_TEXT_COLOR.current(),
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildStrings(): Array<String> {
        val result = arrayOfNulls<String>(8)
        // The second call starts at the count the first call returns, so its chunks land right
        // after the first batch in the same array.
        val count = unpack("", 28.toChar(), 50, result, 0)
        unpack("", 29.toChar(), 62, result, count)
        // The cast holds only once the two calls have filled all eight slots.
        return result as Array<String>
    }

    // Splits a packed literal into length-prefixed chunks and decodes each into the target array.
    private fun unpack(packed: String, firstLength: Char, seed: Int, target: Array<String?>, start: Int): Int {
        var count = start
        var length = firstLength.code
        var offset = -1
        // An empty literal fills every slot from start onward with empty strings and reports the
        // whole array as filled.
        if (packed.isEmpty()) { target.fill("", start); return target.size }
        // The first chunk's length comes from firstLength, and each later chunk is preceded by one
        // char whose code is its length. For a 5-char literal with firstLength 2, the chunk is
        // [0,2), then packed[2] gives the next length, say 2, and chunk [3,5) ends at offset 5,
        // which returns start + 2.
        while (true) {
            offset++
            val chunk = packed.substring(offset, offset + length)
            target[count++] = decode(seed, toChars(chunk))
            offset += length
            if (offset >= packed.length) {
                return count
            }
            length = packed[offset].code
        }
    }

    // Turns an encoded literal into chars; a single char gets an extra fixed mask.
    private fun toChars(encoded: String): CharArray {
        val chars = encoded.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x7f).toChar()
        }
        return chars
    }

    // Decodes the chars in place with a position-dependent key mixed with the seed.
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val key = when (index % 7) {
                0 -> 40
                1 -> 36
                2 -> 77
                3 -> 106
                4 -> 27
                5 -> 72
                else -> 127
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return (String(chars) as java.lang.String).intern()
    }

    /**
     * Array's standard componentN functions stop at five, so these private extensions map slots 5
     * to 7 to names.
     */
    private operator fun Array<String>.component7() = get(6)
    private operator fun Array<String>.component6() = get(5)
    private operator fun Array<String>.component8() = get(7)
}
