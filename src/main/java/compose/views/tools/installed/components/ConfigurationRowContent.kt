/*
 * Shows a translated link that asks the OS integration to open the tool's full path when clicked.
 * Its text comes from labels built once at construction. unpackLabels cuts a packed string into
 * chunks, prepare adjusts one-character chunks, and unmask XORs each character with a
 * position-based mask before interning the result.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

class ConfigurationRowContent(
    private val i18n: I18n,
    private val osIntegration: OSIntegrationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) {
    /**
     * Three labels are built, and invoke reads only the second.
     */
    private val labels: Array<String> = unpackLabels("", 3)

    @Composable
    fun invoke(scope: RowScope) {
        val s = i18n.tr(labels[1])
        LinkButton(s, OpenPathAction(osIntegration, tool))
    }

    // Splits the packed text into length-prefixed chunks and unmasks each one
    private fun unpackLabels(packed: String, count: Int): Array<String> {
        val result = arrayOfNulls<String>(count)
        var index = 0
        // The first chunk is always 22 characters; each later chunk's length is the code of the
        // character just before it.
        var chunkLength = 22
        // Starting at -1 lets the increment at the loop head land on 0 for the first chunk.
        var offset = -1
        if (packed.isEmpty()) return Array(count) { "" }
        while (true) {
            offset++
            result[index++] = unmask(43, prepare(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= packed.length) break
            // Example: after substring(0, 22) the offset is 22, the character there gives the next
            // length, and that chunk starts at 23.
            chunkLength = packed[offset].code
        }
        @Suppress("UNCHECKED_CAST")
        return result as Array<String>
    }

    private fun prepare(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        // Only a one-character chunk has its character XORed here; longer chunks pass through
        // unchanged.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x6f).toChar()
        }
        return chars
    }

    private fun unmask(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // The mask repeats every 7 positions and is combined with key, so running unmask twice
            // with the same key returns the original characters.
            val mask = when (i % 7) {
                0 -> 5
                1 -> 1
                2 -> 57
                3 -> 98
                4 -> 35
                5 -> 11
                else -> 111
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
