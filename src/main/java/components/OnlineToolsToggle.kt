/*
 * Flips online-tools visibility when invoked. With no enforced value, it toggles the user's
 * setting and saves it through the storage manager in a coroutine. Otherwise only the enforced
 * state flips and nothing is saved.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OnlineToolsToggle(
    private val scope: CoroutineScope,
    private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    private val onlineToolsVisible: MutableState<Boolean>,
    private val storageManager: StorageManager
) : () -> Unit {

    override fun invoke() {
        if (enforcedOnlineToolsVisibility.value == null) {
            onlineToolsVisible.value = !onlineToolsVisible.value
            scope.launch {
                storageManager.update { storage ->
                    storage.setDisplayOnlineTools(onlineToolsVisible.value)
                }
            }
            return
        }
        enforcedOnlineToolsVisibility.value = !enforcedOnlineToolsVisibility.value!!
    }
}
