/*
 * Shows a three-way toggle group for the light, auto and dark themes and keeps the chosen theme in
 * remembered state. The companion decodes a string table once, from two packed blocks read in
 * turn. toXorChars prepares each chunk and decryptString XORs it with the current block's key.
 * RenderRow takes the three item labels from that table.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.datamodel.Theme
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

class ThemeToggleRow {

    companion object {

        /**
         * Built when the companion initializes, before any RenderRow call reads it.
         */
        private val strings = buildStrings()

        // Decodes the string table from two length-prefixed blocks, each with its own key
        private fun buildStrings() = mutableListOf<String>().apply {
            var buf = ""
            var o = -1
            // First chunk length 4: the first slice is buf.substring(0, 4), buf[4] gives the next
            // length, and o++ skips it.
            var l = 4
            var shift = 53
            var secondBlock = false
            // An empty first block yields five empty strings and skips both blocks, so indexes 0,
            // 1 and 4 exist.
            if (buf.isEmpty()) return@apply repeat(5) { add("") }
            while (true) {
                o++
                val num = buf.substring(o, o + l).toXorChars()
                val dec: String = num.decryptString(shift)
                add(dec)
                o += l
                // More input in this block: the char at o is the next chunk length.
                if (o < buf.length) {
                    l = buf[o].code
                } else if (!secondBlock) {
                    buf = ""
                    o = -1
                    l = 5
                    shift = 84
                    secondBlock = true
                } else {
                    // The end of the second block ends the loop, with one table entry per decoded
                    // chunk.
                    break
                }
            }
        }.toTypedArray()

        private fun CharArray.decryptString(i: Int): String {
            forEachIndexed { index, c ->
                this[index] = (c.code xor (i xor when(index % 7) {
                    0 -> 63
                    1 -> 14
                    2 -> 50
                    3 -> 19
                    4 -> 80
                    5 -> 73
                    else -> 74
                })).toChar()
            }
            return String(this).intern()
        }

        private fun String.toXorChars(): CharArray =
            toCharArray().also { if(it.size < 2) it[0] = (it[0].code xor 0x4a).toChar() }

    }

    @Composable
    fun RowScope.RenderRow() {
        // Starts at Theme.Light. The group's callback stores each pick, and the group shows it as
        // selected on the next recomposition.
        var selectedTheme by remember { mutableStateOf(Theme.Light) }
        // Items are listed light, auto, dark, labelled by table entries 4, 1 and 0 in that order.
        ToggleButtonGroup(
            selectedTheme, listOf(
                ToggleButtonItem(Theme.Light, strings[4]),
                ToggleButtonItem(Theme.Auto, strings[1]),
                ToggleButtonItem(Theme.Dark, strings[0]),
            )
        ) { selectedTheme = it }
    }

}
