/*
 * Singleton factory that returns a new project filter state on every call, starting with empty
 * text.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

object ProjectFilterState : () -> MutableState<TextFieldValue> {
  override operator fun invoke(): MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(""))
}
