/*
 * Moves the selection down one page, a page being the count of currently visible rows.
 */
package components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class PageDownSelection (
    private val items: List<ListItem>,
    private val state: LazyListState,
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val currentIndex: MutableState<Int>,
    private val currentKey: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        moveSelectionBy(
            scope, mutex, state, currentIndex, currentKey, items,
            state.layoutInfo.visibleItemsInfo.size
        )
    }
}
