package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A handler function for updating a username.
 *
 * @property settingsManager The settings manager used to persist changes.
 */
internal class UsernameChangeHandler(private val settingsManager: SettingsManager) : (String) -> Unit {
    override fun invoke(username: String) {
        GlobalScope.launch {
            UsernameUpdateCoroutine(settingsManager, username).update()
        }
    }

    companion object {
        private val parameterName = decryptString(26, toXorChars(""))
        private fun toXorChars(s: String): CharArray {
            if (s.isEmpty()) return CharArray(0)
            val chars = s.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 46).toChar()
            return chars
        }

        // Decodes an obfuscated string constant with a position-dependent XOR key.
        private fun decryptString(k: Int, chars: CharArray): String {
            for (i in chars.indices) chars[i] = (chars[i].code xor (k xor when (i % 7) {
                0 -> 120; 1 -> 88; 2 -> 38; 3 -> 8; 4 -> 76; 5 -> 11; else -> 46
            })).toChar()
            return chars.concatToString().intern()
        }
    }
}
