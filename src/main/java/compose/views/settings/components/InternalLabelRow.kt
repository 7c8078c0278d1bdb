package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class InternalLabelRow(
    private val i18n: I18n,
){
    private companion object {
        private val labels = unpackStrings("")
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Label(i18n.tr(labels[0]))
    }
}

// Splits the packed constant into its length-prefixed parts and decodes each one.
private fun unpackStrings(packed: String): Array<String?> {
    val result = arrayOfNulls<String>(3)
    var count = 0
    var partLength = 8
    var start = -1
    if (packed.isEmpty()) return Array<String?>(3) { "" }
    while (true) {
        start++
        result[count++] = decodeString(4, toKeyedChars(packed.substring(start, start + partLength)))
        start += partLength
        if (start >= packed.length) {
            break
        }
        partLength = packed[start].code
    }
    return result
}

// Prepares an encoded string constant for decoding: a single-character value is pre-masked.
private fun toKeyedChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xb).toChar()
    }
    return chars
}

// Decodes an encoded string constant by XOR-ing each character with the key and a rotating mask.
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 121
            1 -> 24
            2 -> 74
            3 -> 77
            4 -> 73
            5 -> 127
            else -> 11
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
