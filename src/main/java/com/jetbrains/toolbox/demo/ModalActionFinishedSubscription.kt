/*
 * Acts as a function from a Compose disposable-effect scope to a subscription; invoking it
 * registers a listener on the window's settings manager for the end of a modal action.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl

// Navigates back once the modal settings action has finished.
internal class ModalActionFinishedSubscription(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<Unit> {

    override fun invoke(scope: DisposableEffectScope): Subscription<Unit> {
        // The subscription from the settings manager is returned as is, so the caller holds it.
        return toolboxWindow.settingsManager.onModalActionFinished { _: Unit ->
            navigator.back()
        }
    }
}
