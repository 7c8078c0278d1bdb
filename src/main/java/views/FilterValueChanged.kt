package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.Tab
import compose.navigation.Navigator

class FilterValueChanged(
  private val navigator: Navigator,
  private val toolFilter: MutableState<TextFieldValue>,
  private val projectFilter: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
  override operator fun invoke(value: TextFieldValue) {
    // The filter being edited follows the tab shown on the main page
    when (navigator.mainPageTab)  {
      Tab.Tools -> toolFilter.value = value
      else -> projectFilter.value = value
    }
  }
}
