/*
 * Builds a no-argument action that marks a project as hidden. invoke launches a coroutine on
 * GlobalScope, so it returns before anything is written. Inside the coroutine it asks the settings
 * manager to set the first entry of settingNames to true for the project's full path. The names
 * come from a private companion table decoded the same way as in ProjectFavoriteToggle, but with a
 * different key, different masks and a different single-char XOR.
 */
package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProjectHideAction(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry
) : () -> Unit {
    override fun invoke() {
        // The launched job is not kept, so callers cannot await or cancel the settings update.
        GlobalScope.launch {
            settingsManager.updateSettings { settings ->
                settings.setSpecialProject(
                    entry.project.fullPath,
                    settingNames[0],
                    true
                )
            }
        }
    }

    private companion object {
        val settingNames = run {
            val ss = Array(2) { "" }
            var i = 0
            val s = ""
            if (s.isEmpty()) return@run ss
            val length = s.length
            var c = '\u0006'
            var i1 = -1
            // The first piece is 6 chars long because of the initial c; each later length is read
            // from s at the position right after the previous piece.
            while (true) {
                i1++
                val s1 = decryptString(19, toXorChars(s.substring(i1, i1 + c.code)))
                ss[i++] = s1
                i1 += c.code
                if (i1 >= length) break
                c = s[i1]
            }
            ss
        }

        // Single-character strings get an extra XOR before decoding
        private fun toXorChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size < 2) {
                cs[0] = (cs[0].code xor 0x5b).toChar()
            }
            return cs
        }

        // XORs each char with the key combined with a 7-entry repeating mask
        private fun decryptString(key: Int, cs: CharArray): String {
            for (index in cs.indices) {
                val mask = when (index % 7) {
                    0 -> 92
                    1 -> 81
                    2 -> 68
                    3 -> 82
                    4 -> 34
                    5 -> 108
                    else -> 91
                }
                cs[index] = (cs[index].code xor (key xor mask)).toChar()
            }
            return String(cs).intern()
        }
    }
}
