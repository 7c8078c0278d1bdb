/*
 * Moves the selection up one page, measured as the number of visible rows, or to the top when less
 * than a page remains above.
 */
package components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class PageUpSelection (
    private val state: LazyListState,
    private val items: List<ListItem>,
    private val currentIndex: MutableState<Int>,
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val currentKey: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        val jumpUpMax = state.layoutInfo.visibleItemsInfo.size

        // Example: 10 visible rows at index 4 gives a step of -4, or -3 with a header, landing on
        // index 0 or 1.
        if (jumpUpMax > currentIndex.value) {
            // Less than a page above: go to the top, one row lower when the list contains a header
            moveSelectionBy(
                scope, mutex, state, currentIndex, currentKey, items,
                -currentIndex.value + if (items.any { it.isHeader }) 1 else 0
            )
        } else {
            moveSelectionBy(scope, mutex, state, currentIndex, currentKey, items, -jumpUpMax)
        }
    }
}
