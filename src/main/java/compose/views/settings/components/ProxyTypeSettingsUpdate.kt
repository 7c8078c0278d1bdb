/*
 * A settings edit that, when applied to a SelfSettings draft, overwrites only the draft's proxy
 * type with the chosen one.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProxyTypeSettingsUpdate(private val selectedType: ProxyType) : (SelfSettings) -> Unit {
    operator override fun invoke(draft: SelfSettings) {
        draft.proxy.type = selectedType
    }
}
