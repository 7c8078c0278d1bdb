/*
 * Shows a two-tab switch and tracks which side is active; one tab holds SettingsIconTab and the
 * other TextTab. The companion builds a string table once, reading two packed blocks in turn with
 * toXorChars and decryptString. RenderRow, an extension on RowScope, takes the tab labels from
 * that table and keeps the active side in remembered state.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import jewel.unit

class TabSwitchRow {

    companion object {

        /**
         * Built when the companion initializes, before any RenderRow call reads it.
         */
        private val strings = buildStrings()

        // Decodes the string table from two length-prefixed blocks, each with its own key
        private fun buildStrings() = mutableListOf<String>().apply {
            var buf = ""
            // Starts at -1 because o++ runs before each slice, which also steps over the length
            // char. With l = 11, the first slice is buf.substring(0, 11) and buf[11] gives the
            // next l.
            var o = -1
            var l = 11
            var shift = 71
            var secondBlock = false
            // An empty first block yields four empty strings and skips both blocks, so indexes 2
            // and 3 exist.
            if (buf.isEmpty()) return@apply repeat(4) { add("") }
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
                    shift = 6
                    secondBlock = true
                } else {
                    // The end of the second block ends the loop. The table then holds one entry
                    // per decoded chunk.
                    break
                }
            }
        }.toTypedArray()

        private fun CharArray.decryptString(i: Int): String {
            forEachIndexed { index, c ->
                this[index] = (c.code xor (i xor when(index % 7) {
                    0 -> 18
                    1 -> 67
                    2 -> 127
                    3 -> 33
                    4 -> 84
                    5 -> 121
                    else -> 65
                })).toChar()
            }
            return String(this).intern()
        }

        private fun String.toXorChars(): CharArray =
            toCharArray().also { if(it.size < 2) it[0] = (it[0].code xor 0x41).toChar() }

    }

    @Composable
    fun RowScope.RenderRow() {
        // Starts on the left tab; remember keeps the active side across recompositions.
        var selected by remember { mutableStateOf(POSITIONS.LEFT) }
        // strings[3] labels the settings-icon tab and strings[2] the text tab. Only the side from
        // the callback is kept, and 0.unit gives a 0 dp gap between the tabs.
        TabSwitch(
            item1 = TabSwitchItem(strings[3], content = SettingsIconTab),
            item2 = TabSwitchItem(strings[2], content = TextTab),
            onActiveTabChanged = { side, _ -> selected = side },
            initialActiveTab = selected,
            gap = 0.unit
        )
    }

}
