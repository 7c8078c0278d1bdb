/*
 * Action that moves to the test What's New screen.
 */
package compose.views.settings.components

import compose.navigation.Navigator

import navigation.Screen

internal class OpenWhatsNewAction(
    private val navigator: Navigator,
) : () -> Unit {

    /**
     * Runs on the caller's thread and builds a new screen each call.
     */
    override fun invoke() = navigator.navigate(Screen.TestWhatsNew())
}
