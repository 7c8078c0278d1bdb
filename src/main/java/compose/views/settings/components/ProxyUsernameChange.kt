/*
 * Sets the proxy auth username on a given settings object to the value captured at construction.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProxyUsernameChange(private val username: String) : Function1<SelfSettings, Unit> {

    override fun invoke(selfSettings: SelfSettings) {
        selfSettings.proxy.auth.username = username
    }
}
