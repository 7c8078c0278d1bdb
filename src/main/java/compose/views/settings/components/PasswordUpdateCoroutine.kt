package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager

/**
 * A coroutine function for updating a password.
 *
 * @property settingsManager The settings manager used to persist changes.
 * @property savedPasswordState The state containing the saved password value.
 */
internal class PasswordUpdateCoroutine(
    private val settingsManager: SettingsManager,
    private val password: String,
    private val savedPasswordState: MutableState<String>
) {
    suspend fun update() {
        settingsManager.updateSettings(PasswordSettingsUpdate(password, savedPasswordState))
    }

    companion object {
        private val stateErrorMessage = decryptString(63, toXorChars(""))
        private fun toXorChars(s: String): CharArray {
            if (s.isEmpty()) return CharArray(0)
            val chars = s.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 96).toChar()
            return chars
        }

        // Decodes an obfuscated string constant with a position-dependent XOR key.
        private fun decryptString(k: Int, chars: CharArray): String {
            for (i in chars.indices) chars[i] = (chars[i].code xor (k xor when (i % 7) {
                0 -> 89; 1 -> 117; 2 -> 126; 3 -> 76; 4 -> 111; 5 -> 80; else -> 96
            })).toChar()
            return chars.concatToString().intern()
        }
    }
}
