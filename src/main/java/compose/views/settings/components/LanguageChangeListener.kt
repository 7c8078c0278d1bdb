/*
 * Reacts to a chosen UI language by first recording a statistics event and then saving the
 * language into settings on a background coroutine. The class implements a function type, so an
 * instance can be passed wherever a (UILanguage) -> Unit callback is expected. A private table of
 * strings, built once when the companion is first used, supplies the key under which the language
 * is reported in the event.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LanguageChangeListener(
        private val statisticsManager: StatisticsManager,
        private val settingsManager: SettingsManager
) : (UILanguage) -> Unit {
    override operator fun invoke(language: UILanguage) {
        statisticsManager.event(
                Counters.UI.SelfSettings,
                EventAction.ChangeLanguage + EventData(strings[0] to language.toString())
        )
        // Launched on GlobalScope, so invoke returns before the settings are saved, and the save
        // is not tied to or cancelled with any caller's scope.
        GlobalScope.launch {
            settingsManager.updateSettings { settingsTO ->
                settingsTO.ui.language = language
            }
        }
    }

    private companion object {
        // Encoded string table: length-prefixed chunks, each decoded with key 87
        private val strings: Array<String> = run {
            val table = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = "".length
            var chunkLength = 8
            var position = -1
            if (packed.isEmpty()) return@run Array<String>(2) { "" }
            while (true) {
                position++
                table[count++] = decode(87, prepare(packed.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) break
                // Each later chunk's length is the char code stored just before that chunk, and
                // the increment at the top of the next pass moves position past it.
                chunkLength = packed[position].code
            }
            @Suppress("UNCHECKED_CAST")
            table as Array<String>
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x69).toChar()
            }
            return chars
        }

        // XORs each char with the key and a mask cycling over seven values
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 114
                    1 -> 114
                    2 -> 12
                    3 -> 98
                    4 -> 77
                    5 -> 89
                    else -> 105
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
