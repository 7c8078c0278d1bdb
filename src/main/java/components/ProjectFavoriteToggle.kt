/*
 * Builds a settings callback that flips a project's favorite flag: invoke reads the entry's
 * current favorite value and writes its negation under the second name in settingNames, keyed by
 * the project's full path. The names come from a companion table filled by splitting a packed
 * string into length-prefixed pieces and passing each through toXorChars and then decryptString.
 */
package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProjectFavoriteToggle(
    private val entry: ApplicationManagerModelProjectEntry
) : (SelfSettings) -> Unit {
    internal companion object {
        val settingNames = run {
            val ss = Array(2) { "" }
            var i = 0
            val s = ""
            if (s.isEmpty()) return@run ss
            val length = s.length
            var c = '\u0002'
            var i1 = -1
            // Each piece's length is the char just before it, and c starts at 2 for the first
            // piece; after a piece is read, i1 lands on the next length char.
            while (true) {
                i1++
                val s1 = decryptString(58, toXorChars(s.substring(i1, i1 + c.code)))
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
                cs[0] = (cs[0].code xor 0x1a).toChar()
            }
            return cs
        }

        // XORs each char with the key combined with a 7-entry repeating mask
        private fun decryptString(key: Int, cs: CharArray): String {
            for (index in cs.indices) {
                val mask = when (index % 7) {
                    0 -> 104
                    1 -> 110
                    2 -> 21
                    3 -> 121
                    4 -> 107
                    5 -> 59
                    else -> 26
                }
                cs[index] = (cs[index].code xor (key xor mask)).toChar()
            }
            return String(cs).intern()
        }
    }

    /**
     * Writes the negated flag, so two calls restore the original state.
     */
    override fun invoke(settings: SelfSettings) {
        settings.setSpecialProject(
            entry.project.fullPath,
            settingNames[1],
            !entry.project.favorite
        )
    }
}
