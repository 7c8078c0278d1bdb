/*
 * Binds a dropdown item to a row scope, so calling this object draws the item's composable
 * content.
 */
package jewel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class DropdownItemContent<T>(
    private val item: DropdownItem<T>,
    private val rowScope: RowScope
) {
    @Composable
    operator fun invoke() {
        item.content.invoke(rowScope)
    }
}
