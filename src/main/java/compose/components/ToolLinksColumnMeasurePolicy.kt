/*
 * Measure policy for a subcomposed layout that stacks the link composables in a single vertical
 * column. invoke subcomposes the links under a slot key taken from the companion's string table
 * and measures each child. It then sizes the layout to the widest child and to the summed heights
 * plus LINK_PADDING between neighbours. Finally it places the children top to bottom at x = 0. The
 * companion builds its two-entry string table once, when the class is first loaded.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints

internal class ToolLinksColumnMeasurePolicy(
        private val links: @Composable () -> Unit
) : Function2<SubcomposeMeasureScope, Constraints, MeasureResult>{
    override fun invoke(scope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {

        // Each emitted child is measured with the parent's constraints unchanged, so any child may
        // take up to the full available width.
        val placeables = scope.subcompose(strings[0], links).map { it.measure(constraints) }

        val linkPadding = scope.run { LINK_PADDING.roundToPx() };

        var width = 0
        var height = 0
        for (placeable in placeables) {
            width = maxOf(width, placeable.width)
            height += placeable.height
        }
        // Padding goes only between children. For example, heights 20, 30 and 10 with a padding of
        // 8 give 60 + 16 = 76, while zero or one child adds no padding.
        if (placeables.size > 1) {
            height += linkPadding * (placeables.size - 1)
        }

        return scope.layout(width, height) {
            var y = 0
            placeables.forEachIndexed { i, placeable ->
                placeable.placeRelative(0, y)
                y += placeable.height
                // Skipping the padding after the last child keeps the placement consistent with
                // the height computed above.
                if(i < placeables.size - 1) {
                    y += linkPadding
                }
            }
        }

    }

    companion object {
        // Embedded strings are stored packed as length-prefixed chunks
        private val strings: Array<String?> = run {
            val result = arrayOfNulls<String>(2)
            var index = 0
            val packed = ""
            val length = "".length
            var chunk = '\u0010'.code
            var offset = -1
            if (packed.isEmpty()) return@run Array(2) { "" }
            while (true) {
                offset++
                result[index++] = decode(38, prepare(packed.substring(offset, offset + chunk)))
                offset += chunk
                if (offset >= length) {
                    break
                }
                chunk = packed[offset].code
            }
            result
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 3).toChar()
            }
            return chars
        }

        // Undoes the per-position XOR masking of an embedded string
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 89
                    1 -> 116
                    2 -> 9
                    3 -> 6
                    4 -> 37
                    5 -> 108
                    else -> 3
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
