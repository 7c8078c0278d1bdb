/*
 * Runs the onEnter callback of the selected installed tool in a new coroutine while holding
 * selectionMutex, so it never overlaps other code that locks that mutex.
 */
package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class EnterSelectedTool(
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val installedTools: List<ToolItem>,
    private val selectedIndex: MutableState<Int>,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            selectionMutex.withLock {
                // getOrNull makes an out-of-range index, such as 0 on an empty list, do nothing.
                installedTools.getOrNull(selectedIndex.value)?.onEnter?.invoke()
            }
        }
    }

}
