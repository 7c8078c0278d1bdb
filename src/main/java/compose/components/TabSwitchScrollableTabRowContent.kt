/*
 * Measures and places a row of tabs between edge paddings, acting as a measure function over a
 * subcompose scope. Children whose layoutId matches a decoded string are not placed as tabs; each
 * only widens the gap after the tab before it. Tab positions are recorded in dp, given to a
 * subcomposed indicator, then handed to the shared scroll data.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.max

internal class TabSwitchScrollableTabRowContent(
    private val edgePadding: Dp,
    private val tabDelimiter: Dp,
    private val tabs: @Composable () -> Unit,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit,
) : (SubcomposeMeasureScope, Constraints) -> MeasureResult {

    companion object {
        /**
         * Decoded once for the class and shared by every instance; these strings serve as
         * subcompose slot keys and the layoutId marker.
         */
        private val decodedStrings = arrayOf(
            "\u0016\u001e\u0017\u0017\u001e\u0007\u0009\u0023\u0012\u000f\u007f".toXorChars(0x7e)
                .decodeString(88, intArrayOf(4, 93, 116, 51, 18, 15, 126)),
            "\u000f\u0022\u000d\u001b\u000f".toXorChars(0x2c)
                .decodeString(99, intArrayOf(3, 73, 100, 75, 20, 35, 44)),
            "\u000a\u001c\u001d\u0008".toXorChars(0x7e)
                .decodeString(88, intArrayOf(4, 93, 116, 51, 18, 15, 126))
        )
    }

    override fun invoke(measureScope: SubcomposeMeasureScope, constraints: Constraints) = decodedStrings.let { decoded ->

        val tabHorizontalPadding = measureScope.run { edgePadding.roundToPx() }
        val delimiterHorizontalSpace = measureScope.run { tabDelimiter.roundToPx() }

        val minContentWidth = 0
        // A zero minimum width lets each tab take its own width.
        val tabConstraints = constraints.copy(minWidth = minContentWidth)

        // Badges are keyed by the index of the tab measured just before them
        val placeables = mutableMapOf<Int, Placeable>()
        val placeableMeasureResults = measureScope.subcompose(decoded[0], tabs)
            .mapIndexed { index, measurable ->
                if (measurable.layoutId != decoded[2]) {
                    measurable.measure(tabConstraints)
                } else {
                    // The key is the preceding tab's index among the tabs: for children [A, B, X,
                    // C], X at index 2 with no earlier matches gets key 1, which is B. A match at
                    // index 0 gets key -1, which no tab index reaches.
                    placeables[index - 1 - placeables.size] = measurable.measure(tabConstraints)
                    null
                }
            }
            .filterNotNull()

        // With 16px padding, an 8px delimiter, tabs of 100 and 60 and a 20px item after tab 0: 32
        // + 16 + 20 + 160 = 228.
        val layoutWidth =
            tabHorizontalPadding * 2 + placeableMeasureResults.size * delimiterHorizontalSpace +
                    placeableMeasureResults.indices.filter { placeables.containsKey(it) }
                        .sumOf { placeables[it]?.width ?: 0 } +
                    placeableMeasureResults.sumOf { it.width }
        // Height is the tallest tab, or 0 when there are no tabs.
        val layoutHeight = placeableMeasureResults.fold(0) { maxHeight, placeable ->
            max(maxHeight, placeable.height)
        }

        measureScope.layout(layoutWidth, layoutHeight) {
            var startOffset = tabHorizontalPadding
            val tabPositions = ArrayList<TabSwitchTabPosition>()

            for (item in placeableMeasureResults.withIndex()) {
                item.value.placeRelative(startOffset, 0)

                tabPositions.add(
                    TabSwitchTabPosition(measureScope.run { startOffset.toDp() },
                        measureScope.run { item.value.width.toDp() })
                )

                // Continuing the example: tab 0 sits at 16, so tab 1 starts at 16 + 100 + 8 + 20 =
                // 144.
                startOffset += item.value.width + delimiterHorizontalSpace

                if (placeables.containsKey(item.index)) {
                    startOffset += placeables[item.index]?.width ?: 0
                }
            }

            // Subcomposed inside the placement block so the indicator sees the finished positions;
            // it is sized to the whole row.
            measureScope.subcompose(decoded[1]) { indicator(tabPositions) }
                .forEach { it.measure(Constraints.fixed(layoutWidth, layoutHeight)).placeRelative(0, 0) }

            scrollableTabData.onLaidOut(
                density = measureScope,
                edgeOffset = tabHorizontalPadding,
                tabPositions = tabPositions,
                selectedTab = selectedTabIndex
            )
        }
    }
}

private fun String.toXorChars(singleCharMask: Int): CharArray {
    val chars = toCharArray()
    // A single-character string gets an extra mask
    if (chars.size < 2) {
        // Strings shorter than two characters get an extra XOR of their first character before the
        // shared decoding.
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    return chars
}

private fun CharArray.decodeString(key: Int, table: IntArray): String {
    for (i in indices) {
        // Each character is XORed with the key combined with a table entry, cycling through the
        // first seven entries.
        this[i] = (this[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(this).intern()
}
