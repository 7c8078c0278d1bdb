/*
 * Suspends while the storage manager applies a setter that copies the current visibility flag into
 * storage.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager

class HideAvailableToolsCoroutine(
    private val storageManager: StorageManager,
    private val availableToolsVisible: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        storageManager.update(AvailableToolsVisibilitySetter(availableToolsVisible))
    }
}
