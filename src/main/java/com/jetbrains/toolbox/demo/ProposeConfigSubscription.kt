/*
 * Acts as a function from a Compose disposable-effect scope to a subscription; invoking it
 * registers a handler with the window's config manager that turns each proposed signed enterprise
 * config into a navigation step.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.SignedEnterpriseConfig
import navigation.NavigatorImpl
import navigation.Screen

// Opens the enterprise config proposal screen whenever a new signed config is proposed.
internal class ProposeConfigSubscription(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<SignedEnterpriseConfig> {

    override fun invoke(scope: DisposableEffectScope): Subscription<SignedEnterpriseConfig> {
        // Each proposal navigates to a screen built from the proposed config item itself.
        return toolboxWindow.configManager.proposeConfig { item: SignedEnterpriseConfig ->
            navigator.navigate(Screen.ProposeEnterpriseConfig(item))
        }
    }


}
