/*
 * Builds a row-content lambda that renders HTML text in the theme's secondary text color. Inside
 * it, the body1 style is swapped for body2. The HTML string joins four entries of
 * SimpleHtmlStrings, and only two of them go through i18n.tr. The table is filled once, the first
 * time the object is used, by the same chunk-and-XOR scheme used for link labels.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import compose.jewel.SimpleHtmlView
import org.xnap.commons.i18n.I18n
import unnamed.SECONDARY_TEXT_COLOR

fun appearanceBehaviorRowContent(i18n: I18n): @Composable RowScope.() -> Unit = {
    CompositionLocalProvider(
        LocalContentColor provides SECONDARY_TEXT_COLOR.current()
    ) {
        MaterialTheme(
            typography = MaterialTheme.typography.copy(
                body1 = MaterialTheme.typography.body2
            )
        ) {
            SimpleHtmlView(
                i18n.tr(SimpleHtmlStrings.texts[1]) + SimpleHtmlStrings.texts[2] + i18n.tr(SimpleHtmlStrings.texts[3]) + SimpleHtmlStrings.texts[0]
            )
        }
    }
}

private object SimpleHtmlStrings {
    /**
     * Built once, the first time the object is accessed.
     */
    val texts: Array<String?> = buildTexts()

    private fun buildTexts(): Array<String?> {
        val result = arrayOfNulls<String>(4)
        val next = decodeLiteral("", 4, 15, result, 0)
        // Starts at the index the first call returns, so the two literals fill the slots in order.
        decodeLiteral("", 58, 43, result, next)
        return result
    }

    // The literal holds chunks, each after the first prefixed by a char giving its length.
    private fun decodeLiteral(raw: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
        var index = start
        var chunkSize = firstLength
        var position = -1
        // On an empty literal the remaining slots are filled and into.size is returned, so a later
        // call writes nothing.
        if (raw.isEmpty()) { into.fill("", start); return into.size }
        while (true) {
            // Starting at -1 makes the first chunk begin at 0; later increments skip the length
            // char.
            position++
            into[index++] = decodeXorString(key, toXorChars(raw.substring(position, position + chunkSize)))
            position += chunkSize
            if (position >= raw.length) {
                return index
            }
            // A char with code 58 here means the next chunk is the 58 chars after it.
            chunkSize = raw[position].code
        }
    }

    private fun toXorChars(s: String): CharArray {
        var chars = s.toCharArray()
        // Only one-char chunks get this extra XOR before the masking loop.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x2f).toChar()
        }
        return chars
    }

    private fun decodeXorString(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Each char's mask is the key XOR a constant picked by i % 7, so the pattern repeats
            // every seven chars.
            val xorKey = key xor when(i % 7) { 0 -> 110; 1 -> 13; 2 -> 61; 3 -> 20; 4 -> 103; 5 -> 96; else -> 47 }
            chars[i] = (chars[i].code xor xorKey).toChar()
        }
        // intern returns the pooled instance of equal strings.
        return String(chars).intern()
    }
}
