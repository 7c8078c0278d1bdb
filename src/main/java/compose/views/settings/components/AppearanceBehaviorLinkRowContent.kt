/*
 * Builds a row-content lambda that shows a localized link button; clicking it sets the shared
 * fullTextShown state to false. The label passed to i18n.tr is entry 1 of the LinkLabels table.
 * LinkLabels fills that table once, the first time the object is used, by splitting its literals
 * into chunks and XOR-masking each chunk.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

fun appearanceBehaviorLinkRowContent(
    i18n: I18n,
    fullTextShown: MutableState<Boolean>
): @Composable RowScope.() -> Unit = {
    val text = i18n.tr(LinkLabels.labels[1])
    val onClick = remember(fullTextShown) { { fullTextShown.value = false } }
    LinkButton(text, onClick)
}

private object LinkLabels {
    val labels: Array<String?> = buildLabels()

    private fun buildLabels(): Array<String?> {
        val result = arrayOfNulls<String>(4)
        // The second call starts at the index the first one returns, so both literals fill the
        // four slots in order.
        val next = decodeLiteral("", 37, 76, result, 0)
        decodeLiteral("", 22, 25, result, next)
        return result
    }

    // The literal holds chunks, each after the first prefixed by a char giving its length.
    private fun decodeLiteral(raw: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
        var index = start
        var chunkSize = firstLength
        var chunkStart = -1
        // On an empty literal, every slot from start onward is filled and into.size is returned,
        // so any later call starts at the end of the array.
        if (raw.isEmpty()) { into.fill("", start); return into.size }
        while (true) {
            // Starting at -1 makes the first chunk begin at 0; later increments skip each chunk's
            // length char.
            chunkStart++
            into[index++] = decodeXorString(key, toXorChars(raw.substring(chunkStart, chunkStart + chunkSize)))
            chunkStart += chunkSize
            if (chunkStart >= raw.length) {
                return index
            }
            // If that char's code is 5, the next chunk is the five chars after it.
            chunkSize = raw[chunkStart].code
        }
    }

    private fun toXorChars(s: String): CharArray {
        var chars = s.toCharArray()
        // Only one-char chunks get this extra XOR before the main masking pass.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x27).toChar()
        }
        return chars
    }

    private fun decodeXorString(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask is the key XOR one of seven constants, chosen by i % 7, so chars 0 and 7
            // share a mask.
            val xorKey = key xor when(i % 7) { 0 -> 0x6d; 1 -> 0x1f; 2 -> 0x30; 3 -> 0x21; 4 -> 0x6e; 5 -> 0x47; else -> 0x27 }
            chars[i] = (chars[i].code xor xorKey).toChar()
        }
        return String(chars).intern()
    }
}
