/*
 * Click handler for one dropdown item. It first closes the dropdown by setting expandedState to
 * false, then passes the item's value to onItemClick.
 */
package jewel

import androidx.compose.runtime.MutableState

class DropdownItemClick<T>(
    private val expandedState: MutableState<Boolean>,
    private val onItemClick: (T) -> Unit,
    private val item: DropdownItem<T>
) : Function0<Unit> {
    override fun invoke() {
        expandedState.value = false
        onItemClick.invoke(item.value)
    }
}
