/*
 * A settings-update block that marks a project's full path as special, using the second entry of a
 * string table built once in the companion object. The table comes from decodeStrings, which walks
 * a packed string in length-prefixed segments, runs each one through prepare and then decode, and
 * fills a two-slot array. invoke only reads that stored array.
 */
package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProjectMenuSpecialProjectBlock(
    private val projectModel: ApplicationManagerModelProjectEntry
) : (SelfSettings) -> Unit {

    companion object {
        // Strings are kept encoded and decoded once when the class loads
        internal val strings: Array<String> = decodeStrings()

        private fun decodeStrings(): Array<String> {
            val result = arrayOfNulls<String>(2)
            val packed = ""
            if (packed.isEmpty()) return Array(2) { "" }
            val length = "".length
            var index = 0
            var segmentLength = 2
            var position = -1
            // Each segment starts one past the current position; after it is read, the char at the
            // new position gives the next segment's length as its char code.
            while (true) {
                position++
                result[index++] = decode(79, prepare(packed.substring(position, position + segmentLength)))
                position += segmentLength
                if (position >= length) {
                    break
                }
                segmentLength = packed[position].code
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x64).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every 7 character positions and is combined with the key by xor
                // before each char is flipped.
                val mask = when (i % 7) {
                    0 -> 14
                    1 -> 50
                    2 -> 50
                    3 -> 49
                    4 -> 118
                    5 -> 103
                    else -> 100
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke(settings: SelfSettings) {
        settings.setSpecialProject(projectModel.project.fullPath, strings[1], true)
    }
}
