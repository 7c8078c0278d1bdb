/*
 * No-argument callback that only navigates back through the given navigator.
 */
package compose.views

import compose.navigation.Navigator

internal class NavigateBackAction(private val navigator: Navigator) : () -> Unit {

    override fun invoke() {
        navigator.back()
    }
}
