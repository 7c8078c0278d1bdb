/*
 * Pairs one dropdown entry's value with an enabled flag and the composable content drawn inside a
 * row.
 */
package jewel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class DropdownItem<out T>(
    val value: T,
    val enabled: Boolean = true,
    val content: @Composable RowScope.() -> Unit
) {

    companion object {
        val delimiter: DropdownItem<String> = DropdownItem("", "")
    }

}
