/*
 * Renders a button that copies the tool's full path to the clipboard, with a translated caption.
 * The caption comes from labels decoded at construction. The packed string is split into
 * length-prefixed chunks, single-character chunks are pre-adjusted, and every character is XORed
 * with a key combined with a mask that repeats every 7 positions.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.CopyToClipboardButton
import org.xnap.commons.i18n.I18n

class CopyFullPathContent(
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n
) {
    /**
     * Two labels are produced, and the caption uses the first.
     */
    private val labels: Array<String> = unpackLabels("", 2)

    @Composable
    fun invoke() {
        val s = i18n.tr(labels[0])
        CopyToClipboardButton(tool.fullPath, s)
    }

    // Splits the packed text into length-prefixed chunks and unmasks each one
    private fun unpackLabels(packed: String, count: Int): Array<String> {
        val result = arrayOfNulls<String>(count)
        var index = 0
        var chunkLength = 22
        var offset = -1
        // With an empty packed string, count empty strings are returned and the loop is skipped.
        if (packed.isEmpty()) return Array(count) { "" }
        while (true) {
            // Offset starts at -1, so this increment makes the first 22-character chunk start at
            // index 0.
            offset++
            result[index++] = unmask(1, prepare(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= packed.length) break
            // The character after each chunk holds the next chunk's length, and the following
            // chunk starts one position later.
            chunkLength = packed[offset].code
        }
        @Suppress("UNCHECKED_CAST")
        return result as Array<String>
    }

    private fun prepare(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        // Only a chunk of length one has its character changed before unmasking.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x6d).toChar()
        }
        return chars
    }

    private fun unmask(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // Position i uses mask i % 7, so index 7 reuses the mask of index 0.
            val mask = when (i % 7) {
                0 -> 46
                1 -> 122
                2 -> 110
                3 -> 109
                4 -> 108
                5 -> 121
                else -> 109
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // Interning returns the canonical shared instance of the decoded text.
        return String(chars).intern()
    }
}
