/*
 * Renders the shell-script part of an installed tool's description: a translated text entry only
 * while shell scripts are enabled, then an entry holding a configuration-section link that
 * receives the same flag. Texts come from a companion table of encoded strings, decoded once at
 * class load and looked up by index before translation.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.form.DescriptionEntry

import org.xnap.commons.i18n.I18n

internal class ShellScriptDescription(
    private val shellScriptEnabled: Boolean,
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        if (this.shellScriptEnabled) {
            DescriptionEntry(this.i18n.tr(encodedStrings[2]))
        }
        DescriptionEntry {
            // The link is built fresh on each composition and invoked with the entry's content
            // receiver.
            ConfigurationSectionLink(shellScriptEnabled, i18n, statisticsManager)(this)
        }
    }

    companion object {
        // Strings are stored encoded and decoded once when the class is loaded.
        private val encodedStrings: Array<String?> = run {
            val result = arrayOfNulls<String>(3)
            var index = 0
            val packed = ""
            val length = packed.length
            // The first chunk length comes from this constant, and each later length is the
            // character right after the previous chunk. With a first length of 11, the chunk
            // covers positions 0 to 10, position 11 holds the next length, and the next chunk
            // starts at 12.
            var chunkLength = '\u000b'.code
            var pos = -1
            if (packed.isEmpty()) return@run Array<String?>(3) { "" }
            while (true) {
                pos++
                result[index++] = decode(34, unpack(packed.substring(pos, pos + chunkLength)))
                pos += chunkLength
                if (pos >= length) {
                    break
                }
                chunkLength = packed[pos].code
            }
            result
        }

        private fun unpack(s: String): CharArray {
            val chars = s.toCharArray()
            // Only one-character chunks get this extra XOR with 0x42 before the shared decode
            // step.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x42).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (k in chars.indices) {
                // The key is combined with a mask that cycles every seven positions, so position 7
                // reuses the mask of position 0.
                val mask = when (k % 7) {
                    0 -> 22
                    1 -> 50
                    2 -> 86
                    3 -> 112
                    4 -> 82
                    5 -> 125
                    else -> 66
                }
                chars[k] = (chars[k].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
