/*
 * Callback that stores each new string into the wrapped input state.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class InputStateSetter(private val inputState: MutableState<String>) : (String) -> Unit  {
    override fun invoke(it: String) {
        inputState.value = it
    }
}
