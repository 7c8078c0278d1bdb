package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProxyTypeChangeLambda(private val settingsManager: SettingsManager) : kotlin.Function1<ProxyType, kotlin.Unit> {
    // Persists the selection asynchronously, outside the composition
    operator override fun invoke(type: ProxyType) {
        GlobalScope.launch { updateProxyType(settingsManager, type) }
    }
}
