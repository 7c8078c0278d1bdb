/*
 * Callback that writes each received string into the given MutableState, so composables reading
 * that state recompose with the new text.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class TextStateSetter(
    private val textStateDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        textStateDelegate.value = value
    }
}
