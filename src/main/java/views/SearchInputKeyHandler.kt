package views

import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

internal class SearchInputKeyHandler(
	private val onValueChange: (TextFieldValue) -> Unit,
	private val focusRequester: FocusRequester,
	private val isFocused: MutableState<Boolean>
) {
	// Typing a letter or digit while the field is unfocused starts a search with that character (a shortcut such as Ctrl+1 doesn't)
	operator fun invoke(event: KeyEvent): Boolean {
		val startsTyping = !isFocused.value && !event.isCtrlPressed && !event.isMetaPressed && Character.isLetterOrDigit((event.awtEventOrNull as java.awt.event.KeyEvent).keyChar)
		if (!startsTyping) {
			return false
		}

		this.onValueChange(TextFieldValue((event.awtEventOrNull as java.awt.event.KeyEvent).keyChar.toString(), TextRange(1)))
		focusRequester.requestFocus()
		return true
	}
}
