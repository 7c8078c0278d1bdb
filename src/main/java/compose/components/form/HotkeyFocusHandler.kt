/*
 * A focus callback that empties the hotkey field while it has focus. On blur, it restores the
 * original value if nothing was entered.
 */
package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class HotkeyFocusHandler(private val value: String, private val state: MutableState<String>) : Function1<FocusState, Unit> {
    override fun invoke(state: FocusState) {
        if (state.hasFocus) {
            this.state.value = ""
        }
        // Example: with value "Ctrl+K", focus sets "", and blur with the field still "" restores
        // "Ctrl+K". A newly entered shortcut is kept.
        if (!state.hasFocus && this.state.value == "") {
            this.state.value = value
        }
    }
}
