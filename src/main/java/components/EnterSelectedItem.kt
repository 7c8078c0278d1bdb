/*
 * Turns item activation into a plain callback that launches invokeCurrentItem in the given scope.
 */
package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

internal class EnterSelectedItem (
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val items: List<ListItem>,
    private val currentIndex: MutableState<Int>,
) : () -> Unit {
    override operator fun invoke() {
        // Returns without waiting; onEnter runs once the coroutine holds the mutex.
        scope.launch {
            invokeCurrentItem(mutex, items, currentIndex)
        }
    }
}
