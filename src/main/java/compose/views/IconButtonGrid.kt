/*
 * Lays out every icon in Icon.allIcons as a grid of icon buttons inside a column. Each button
 * takes its tooltip and content description from the icon name and does nothing on click. invoke
 * works out the row bounds, and renderRow draws one row from a slice of the list.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.tooltip
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.allIcons

object IconButtonGrid {

    @Composable
    operator fun RowScope.invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Icons are laid out nine per row, with any leftovers in a final shorter row
            val rows = Icon.allIcons.size / 9
            val remainder = Icon.allIcons.size % 9
            var startInclusive = 0
            // Example: 20 icons give rows = 2 and remainder = 2, so the rows cover indices 0 to 8,
            // 9 to 17, then 18 and 19.
            repeat(rows) {
                renderRow(startInclusive, startInclusive + 9)
                startInclusive += 9
            }

            if (remainder > 0) {
                renderRow(startInclusive, startInclusive + remainder)
            }
        }
    }

    @Composable
    private fun renderRow(startInclusive: Int, endExclusive: Int) {
        // endExclusive must not exceed the list size; the bounds computed in invoke keep to that.
        val vectors = Icon.allIcons.subList(startInclusive, endExclusive)

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            vectors.forEach {
                IconButton(
                    imageVector = it,
                    contentDescription = it.name,
                    onClick = {},
                    modifier = Modifier.padding(1.unit).tooltip(it.name),
                )
            }
        }
    }
}
