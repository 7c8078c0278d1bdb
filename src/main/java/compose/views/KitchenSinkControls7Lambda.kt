package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkControls7Lambda(private val inputState: MutableState<String>) : (String) -> Unit  {
    override fun invoke(it: String) {
        inputState.value = it
    }
}
