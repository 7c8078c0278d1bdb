package compose.components.form

import androidx.compose.runtime.MutableState

// implements kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>
internal class PathInputValueChangeHandler(
    private val pathState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        pathState.value = value
    }

    companion object {
        private val parameterName: String = ""

    }
}
