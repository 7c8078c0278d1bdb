package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkControls5TextListener(
    private val textStateDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        textStateDelegate.value = value
    }
}
