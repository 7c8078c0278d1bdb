/*
 * Callback that overwrites pathState with the fixed path it was constructed with.
 */
package compose.components.form

import androidx.compose.runtime.MutableState

class SetPathAction(private val path: String, private val pathState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        pathState.value = path
    }
}
