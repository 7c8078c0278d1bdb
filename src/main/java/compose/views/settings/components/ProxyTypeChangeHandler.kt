/*
 * Turns each proxy-type choice into a background coroutine that passes the type to
 * updateProxyType.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProxyTypeChangeHandler(private val settingsManager: SettingsManager) : (ProxyType) -> Unit {
    // Persists the selection asynchronously, outside the composition
    operator override fun invoke(type: ProxyType) {
        // Nothing waits for this job, so invoke returns before the change is stored.
        GlobalScope.launch { updateProxyType(settingsManager, type) }
    }
}
