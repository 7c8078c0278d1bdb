/*
 * Callback that passes the state's clearedPath value to onValueChange, leaving pathState itself
 * unwritten.
 */
package compose.components.form

import androidx.compose.runtime.MutableState

class ClearPathAction(private val onValueChange: (String) -> Unit, private val pathState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        onValueChange(pathState.value.clearedPath)
    }
}
