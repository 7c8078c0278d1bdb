package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class HotkeyFocusHandler(private val value: String, private val state: MutableState<String>) : Function1<FocusState, Unit> {
    override fun invoke(state: FocusState) {
        if (state.hasFocus) {
            setHotkeyValue(this.state, "")
        }
        if (!state.hasFocus && getHotkeyValue(this.state) == "") {
            setHotkeyValue(this.state, value)
        }
    }
}
