/*
 * Provides a callable action that navigates to the end user agreement screen.
 */
package compose.views

import compose.navigation.Navigator
import navigation.Screen

/**
 * Implementing the function type lets instances be passed directly as callbacks.
 */
internal class ControlsNavigateAction(private val navigator: Navigator) : () -> Unit {
    override operator fun invoke() = navigator.navigate(Screen.EndUserAgreement)
}
