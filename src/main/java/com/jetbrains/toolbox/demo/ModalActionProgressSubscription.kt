package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl
import navigation.Screen

// Shows the modal action screen while a modal settings action is in progress.
internal class ModalActionProgressSubscription(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<String> {

    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        return toolboxWindow.settingsManager.onModalActionProgress { actionId: String ->
            navigator.navigate(Screen.ModalAction(actionId))
        }
    }
}
