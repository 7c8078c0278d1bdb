package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProxyTypeSelectLambda(private val selectedType: ProxyType) : kotlin.Function1<SelfSettings, kotlin.Unit> {
    operator override fun invoke(draft: SelfSettings) {
        draft.proxy.type = selectedType
    }
}
