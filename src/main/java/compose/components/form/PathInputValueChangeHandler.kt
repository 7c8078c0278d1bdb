package compose.components.form

import androidx.compose.runtime.MutableState

/**
 * Usable wherever a (String) -> Unit value-change callback is expected.
 */
internal class PathInputValueChangeHandler(
    private val pathState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Writing the state recomposes composables that read pathState.
        pathState.value = value
    }

    companion object {
        private val parameterName: String = ""

    }
}
