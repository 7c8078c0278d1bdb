/*
 * Shows an editable shell-script name for an installed tool when shell scripts are enabled, and
 * otherwise a plain translated text. Each edit is written back through ApplicationManager as
 * channel settings for the tool's application type and channel. Labels come from a companion table
 * filled from two packed parts, each with its own key and first chunk length, decoded once at
 * class load.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.SelfSettings

import jewel.Input

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

internal class ShellScriptNameInput(
    private val shellScriptEnabled: Boolean,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n,
    private val settings: SelfSettings,
    private val applicationManager: ApplicationManager,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        if (this.shellScriptEnabled) {
            // Missing settings and a missing script both count as an empty name.
            val scriptText = this.tool.settings?.shellScript ?: ""
            val scriptData = this.tool.settingsModel.shellScripts?.shellScriptDefaultName
            // Falls back to a translated text when the settings model gives no default name.
            val defaultScriptName = scriptData ?: i18n.tr(encodedStrings[5])
            // An empty stored name is replaced by the default only while the global shell-script
            // setting is on. With that setting off, the field shows the empty value and the
            // default appears only as the placeholder.
            val text = if (scriptText.isEmpty() && settings.shellScripts.enabled) defaultScriptName else scriptText
            val inputLabel = this.i18n.tr(encodedStrings[3])
            Input(text, onValueChange = { s ->
                    // started here, so the saves keep the order typed
                    GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
                        // Copies the existing settings with only the script changed, or starts new
                        // settings holding just the script when the tool has none.
                        applicationManager.saveChannelSettings(tool.feedItem.applicationType, tool.channelId, tool.settings?.copy(shellScript = s) ?: ChannelSettings(shellScript = s))
                    }
                }, label = inputLabel, placeholder = defaultScriptName)
            // Returning here keeps the fallback text below from being emitted alongside the input.
            return
        }
        Text(this.i18n.tr(encodedStrings[1]))
    }

    companion object {
        // Strings are stored encoded in two packed parts and decoded once when the class is loaded.
        private val encodedStrings: Array<String?> = run {
            val result = arrayOfNulls<String>(6)
            var index = 0
            var packed = ""
            var length = packed.length
            var chunkLength = 'Y'.code
            var key = 28
            var secondPart = false
            var pos = -1
            if (packed.isEmpty()) return@run Array<String?>(6) { "" }
            while (true) {
                pos++
                result[index++] = decode(key, unpack(packed.substring(pos, pos + chunkLength)))
                pos += chunkLength
                // When a part runs out, the loop switches to the second part, resetting position,
                // length, first chunk length and key. Results keep filling the same array after
                // the first part's entries.
                if (pos < length) {
                    chunkLength = packed[pos].code
                    continue
                }
                // The flag stops the loop after the second part instead of starting it again.
                if (secondPart) {
                    break
                }
                packed = ""
                length = packed.length
                chunkLength = '/'.code
                key = 93
                secondPart = true
                pos = -1
            }
            result
        }

        private fun unpack(s: String): CharArray {
            val chars = s.toCharArray()
            // Single-character chunks are XORed with 0x10 before decoding.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x10).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (k in chars.indices) {
                // Each character is XORed with the key combined with this seven-step mask, so
                // positions 0 and 7 use the same mask.
                val mask = when (k % 7) {
                    0 -> 47
                    1 -> 50
                    2 -> 50
                    3 -> 19
                    4 -> 121
                    5 -> 18
                    else -> 16
                }
                chars[k] = (chars[k].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
