/*
 * Collapses the expanded state first, then starts the login; the returned Job is ignored.
 */
package views

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class DismissAndLogIn(
    private val expandedState: MutableState<Boolean>,
    private val logIn: () -> Job
) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
        logIn()
    }
}
