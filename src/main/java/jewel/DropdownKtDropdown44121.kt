package jewel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class DropdownKtDropdown44121<T>(
    private val `$item`: DropdownItem<T>,
    private val `$this_Row`: RowScope
) {
    @Composable
    operator fun invoke() {
        `$item`.content.invoke(`$this_Row`)
    }
}
