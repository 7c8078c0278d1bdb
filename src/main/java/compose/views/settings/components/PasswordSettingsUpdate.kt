package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.SelfSettings

/**
 * A function for updating password settings.
 *
 * @property password The new password value.
 * @property savedPasswordState The state containing the saved password value.
 */
internal class PasswordSettingsUpdate(
    private val password: String,
    private val savedPasswordState: MutableState<String>
) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        savedPasswordState.value = password
        settings.proxy.auth.password = password
    }

    companion object {
        private val parameterName = decryptString(109, toXorChars(""))
        private fun toXorChars(s: String): CharArray {
            if (s.isEmpty()) return CharArray(0)
            val chars = s.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 71).toChar()
            return chars
        }

        // Decodes an obfuscated string constant with a position-dependent XOR key.
        private fun decryptString(k: Int, chars: CharArray): String {
            for (i in chars.indices) chars[i] = (chars[i].code xor (k xor when (i % 7) {
                0 -> 50; 1 -> 22; 2 -> 83; 3 -> 59; 4 -> 38; 5 -> 74; else -> 71
            })).toChar()
            return chars.concatToString().intern()
        }
    }
}
