/*
 * Draws one entry of a lazy list of third-party libraries: a top row with the library name and its
 * version placed to the right, then a row with its license. The name and license become links only
 * when they have a URL. The position given by index decides the outer spacing, so the first and
 * last entries get extra room.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ThirdPartyLibraries
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.Link
import jewel.Label
import jewel.PositionedLabels
import jewel.unit

/**
 * The entry drawn comes from items, while the size of thirdPartyLibraries decides which index
 * counts as the last one.
 */
class ThirdPartyLibraryItem(
    val items: List<ThirdPartyLibraries.Library>,
    val thirdPartyLibraries: List<ThirdPartyLibraries.Library>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val topPadding = if (index == 0) DEFAULT_BLINKER_HEIGHT else 1.unit
        // With five libraries, index 4 gets DEFAULT_BLINKER_HEIGHT below and the others get 1
        // unit; a single entry gets the larger spacing on both sides.
        val bottomPadding = if (index == thirdPartyLibraries.size - 1) DEFAULT_BLINKER_HEIGHT else 1.unit
        Column(
            modifier = Modifier.padding(
                top = topPadding,
                bottom = bottomPadding,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The index must be within the bounds of items, or this lookup throws.
            val item = items[index]
            Row(
                modifier = Modifier.padding(
                    vertical = 0.5.unit,
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Libraries without a URL are shown as plain text
                if (item.url.isNotEmpty())
                    Link(item.name, url = item.url)
                else
                    Label(item.name)

                PositionedLabels.right(item.version)
            }
            // The last entry's license row gets a full unit of space below instead of half.
            Row(
                modifier = Modifier.padding(
                    top = 0.5.unit,
                    bottom = if (index == thirdPartyLibraries.size - 1) 1.unit else 0.5.unit
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // As with the name, an empty license URL falls back to a plain label.
                if (item.license.url.isNotEmpty())
                    Link(item.license.name, url = item.license.url)
                else
                    Label(item.license.name)
            }
        }

    }
}
