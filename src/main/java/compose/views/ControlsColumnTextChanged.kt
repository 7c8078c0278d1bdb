/*
 * Input callback that stores each newly typed text in the MutableState it was given.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class ControlsColumnTextChanged(private val textState: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        textState.value = text
    }
}
