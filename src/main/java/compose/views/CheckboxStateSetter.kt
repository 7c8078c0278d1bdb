/*
 * Callback that writes each received Boolean into the checkbox state it wraps.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class CheckboxStateSetter(
    private val checkboxState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        checkboxState.value = value
    }
}
