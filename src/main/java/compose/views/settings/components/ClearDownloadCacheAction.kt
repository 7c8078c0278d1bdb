/*
 * Clears the application's download cache in a background coroutine, holding the shared Compose
 * flag true until the call returns.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationDiskUsage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClearDownloadCacheAction(
    private val diskSize: ApplicationDiskUsage,
    private val removing: MutableState<Boolean>
) {

    /**
     * Returns immediately; the flag changes happen later on the coroutine.
     */
    operator fun invoke() {
        GlobalScope.launch {
            removing.value = true
            diskSize.clearDownloadCache()
            removing.value = false
        }
    }
}
