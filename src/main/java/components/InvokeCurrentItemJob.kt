/*
 * Runs the selected item's onEnter under the mutex.
 */
package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun invokeCurrentItem(
    mutex: Mutex,
    items: List<ListItem>,
    currentIndex: MutableState<Int>,
): Unit = mutex.withLock {
    // An empty list gives the empty range 0..-1, so nothing runs.
    if (currentIndex.value in 0..items.size - 1) {
        items[currentIndex.value].onEnter()
    }
}
