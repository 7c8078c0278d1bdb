/*
 * Renders an icon button that hands the given text to the OS integration's clipboard and swaps its
 * tooltip label for one second after each click. Both labels are looked up through i18n from an
 * eleven-slot string table, which is built once at file initialization by XOR-decoding two
 * length-prefixed character blocks.
 */
package components

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration

import compose.jewel.Cursor
import compose.jewel.cursor
import compose.jewel.tooltip

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.copy

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val decodedStrings: Array<String> = buildDecodedStringArray()

@Composable
fun CopyToClipboardButton(
    textToCopy: String,
    contentDescription: String,
    imageSize: Dp = 2.unit,
    size: Dp = 2.25.unit,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
) {
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    val manager = LocalOsIntegration.current
    // Kept across recompositions so the tooltip modifier reads it. Each click launches its own
    // coroutine, so a second click 0.5 s after the first has its label cleared by the first
    // coroutine at 1.0 s.
    var showCopiedTooltip by remember { mutableStateOf(false) }

    IconButton(
        imageVector = Icon.copy,
        imageSize = imageSize,
        size = size,
        contentDescription = contentDescription,
        onClick = {
            manager.setToClipboard(textToCopy)
            scope.launch {
                showCopiedTooltip = true
                delay(1000)
                showCopiedTooltip = false
            }
        },
        modifier = Modifier
            .cursor(Cursor.Hand)
            .tooltip(text = if (showCopiedTooltip) i18n.tr(decodedStrings[10]) else i18n.tr(decodedStrings[7])),
        tint = tint,
    )
}

// The strings are kept in two encoded blocks; after the first entry of a block,
// each entry is preceded by a char holding its length.
@Suppress("UNCHECKED_CAST")
private fun buildDecodedStringArray(): Array<String> {
    val result = arrayOfNulls<String>(11)
    // The first block's returned index becomes the second block's start, so the two blocks fill
    // consecutive slots.
    val count = decodeBlock("", 33, 110, result, 0)
    decodeBlock("", 28, 26, result, count)
    return result as Array<String>
}

private fun decodeBlock(block: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
    var index = start
    var length = firstLength
    var position = 0
    // An empty block fills every slot from start onward and returns out.size as the next index.
    if (block.isEmpty()) { out.fill("", start); return out.size }
    while (true) {
        out[index++] = decode(key, toKeyedChars(block.substring(position, position + length)))
        position += length
        if (position >= block.length) {
            return index
        }
        // Each later entry's length is the code of the char just after the previous entry. For
        // example, a char with code 5 means the next five chars form the entry.
        length = block[position].code
        position++
    }
}

private fun toKeyedChars(part: String): CharArray {
    val chars = part.toCharArray()
    // Single-char parts get an extra XOR with 0x6b before the shared decode step.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6b).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven positions. Each char is XORed with key xor mask, so
        // applying the same step twice restores the input.
        val mask = when (index % 7) {
            0 -> 98
            1 -> 108
            2 -> 110
            3 -> 86
            4 -> 25
            5 -> 66
            else -> 107
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
