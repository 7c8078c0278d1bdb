/*
 * Copies the in-memory visibility flag into a Storage object; it is the update function handed to
 * the storage manager.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.Storage

class AvailableToolsVisibilitySetter(private val availableToolsVisible: MutableState<Boolean>) : (Storage) -> Unit {
    override operator fun invoke(storage: Storage) {
        storage.displayAvailableTools = availableToolsVisible.value
    }
}
