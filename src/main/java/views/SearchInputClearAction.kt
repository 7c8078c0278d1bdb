/*
 * Clears the search input by sending an empty TextFieldValue to the callback.
 */
package views

import androidx.compose.ui.text.input.TextFieldValue

internal class SearchInputClearAction(private val onValueChange: (TextFieldValue) -> Unit) {
	operator fun invoke() {
		this.onValueChange(TextFieldValue(""))
	}
}
