package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A handler function for updating a password.
 *
 * @property settingsManager The settings manager used to persist changes.
 * @property savedPasswordState The state containing the saved password value.
 */
internal class PasswordChangeHandler(
    private val settingsManager: SettingsManager, private val savedPasswordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(password: String) {
        GlobalScope.launch {
            PasswordUpdateCoroutine(settingsManager, password, savedPasswordState).update()
        }
    }

    companion object {
        private val parameterName = decryptString(84, toXorChars(""))
        private fun toXorChars(s: String): CharArray {
            if (s.isEmpty()) return CharArray(0)
            val chars = s.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 96).toChar()
            return chars
        }

        // Decodes an obfuscated string constant with a position-dependent XOR key.
        private fun decryptString(k: Int, chars: CharArray): String {
            for (i in chars.indices) chars[i] = (chars[i].code xor (k xor when (i % 7) {
                0 -> 28; 1 -> 67; 2 -> 4; 3 -> 19; 4 -> 42; 5 -> 8; else -> 96
            })).toChar()
            return chars.concatToString().intern()
        }
    }
}
