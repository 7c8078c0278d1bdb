/*
 * Shows a description entry with a link button that clears the hotkey. A click empties the shared
 * text state and reports the empty value through onValueChange.
 */
package compose.components.form

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

private class HotkeyDescriptionContent(
    private val i18n: I18n,
    private val state: MutableState<String>,
    private val onValueChange: (String) -> Unit,
    private val dirty: Int,
) {
    companion object {
        /**
         * Slot 0 is the key passed to i18n.tr for the button label.
         */
        private val encodedStrings = Array(4) { "" }

    }

    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        DescriptionEntry {
            LinkButton(i18n.tr(encodedStrings[0]), {
                // The state and the callback both get the same empty value, so the shown text and
                // the owner's value agree.
                state.value = ""
                onValueChange("")
            })
        }
    }
}
