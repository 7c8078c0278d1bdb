package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

/**
 * A coroutine function for updating a username.
 *
 * @property settingsManager The settings manager used to persist changes.
 */
internal class UsernameUpdateCoroutine(private val settingsManager: SettingsManager, private val username: String) {
    suspend fun update() {
        settingsManager.updateSettings(ProxyUsernameChange(username))
    }

    companion object {
        private val stateErrorMessage = decryptString(65, toXorChars(""))
        private fun toXorChars(s: String): CharArray {
            if (s.isEmpty()) return CharArray(0)
            val chars = s.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 34).toChar()
            return chars
        }

        // Decodes an obfuscated string constant with a position-dependent XOR key.
        private fun decryptString(k: Int, chars: CharArray): String {
            for (i in chars.indices) chars[i] = (chars[i].code xor (k xor when (i % 7) {
                0 -> 101; 1 -> 63; 2 -> 28; 3 -> 28; 4 -> 10; 5 -> 43; else -> 34
            })).toChar()
            return chars.concatToString().intern()
        }
    }
}
