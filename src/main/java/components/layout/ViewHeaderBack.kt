/*
 * Callable used as a header back action; each call steps the given navigator back.
 */
package components.layout

import compose.navigation.Navigator

internal class ViewHeaderBack(private val navigator: Navigator): () -> Unit {
    override fun invoke() {
        navigator.back()
    }
}
