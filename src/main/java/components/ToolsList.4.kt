package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Composable
fun ToolsList(applicationManager: ApplicationManager) {
    val scope = rememberCoroutineScope()
    val selectionMutex = remember { Mutex() }
    var selectedIndex by remember { mutableStateOf(-1) }
    var selectedKey by remember { mutableStateOf<ApplicationIdAndChannel?>(null) }

    // Swaps the selected tool with the one delta places away and stores the new order.
    fun moveToolItemTo(flag: Boolean, items: List<ToolItem>, delta: Int) {
        if (flag) return
        scope.launch {
            selectionMutex.withLock {
                val maxIndex = items.indices.last
                if (selectedIndex !in 0..maxIndex) return@launch

                val targetIndex = (selectedIndex + delta).coerceIn(0, items.lastIndex)
                if (targetIndex == selectedIndex) return@launch

                val reordered = items.map { it.key }.toMutableList()
                val movedKey = reordered[selectedIndex]
                reordered[selectedIndex] = reordered[targetIndex]
                reordered[targetIndex] = movedKey

                scope.launch {
                    applyToolOrder(applicationManager, reordered)
                }

                selectedKey = reordered[targetIndex]
                selectedIndex = targetIndex
            }
        }
    }
}

var decodeKeys: IntArray? = null

private lateinit var stringTable: Array<String>
