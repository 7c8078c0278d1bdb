/*
 * Wraps Material's OutlinedTextField as a single-line input with an optional label, placeholder
 * and clear button. It keeps a local copy of the text that follows typing at once and resets
 * whenever the caller passes a new value. Each edit is also reported through onValueChange.
 */
package jewel

import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation

import jewel.icons.Icon
import jewel.icons.icon.clear

@Composable
fun Input(
    value: String,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit = {},
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    hint: String? = null,
    ghostText: String? = null,
    isClearable: Boolean = false,
) {
    // placeholder wins over ghostText, which wins over hint. If only hint is set, the field shows
    // hint.
    val placeholderText = placeholder ?: ghostText ?: hint
    // The callers save a change in a coroutine: the field keeps what is typed until their value follows
    var text by remember(value) { mutableStateOf(value) }
    // Label and placeholder are wrapped in Text only when non-null. The clear icon shows only when
    // isClearable is set and the caller's value, not the local text, is non-empty. Tapping it
    // reports an empty string, and the field empties once the caller passes that value back.
    OutlinedTextField(
        value = text,
        onValueChange = { text = it; onValueChange(it) },
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        label = label?.let { { Text(it) } },
        placeholder = placeholderText?.let { { Text(it) } },
        trailingIcon = if (isClearable && value.isNotEmpty()) {
            { IconButton(Icon.clear, 2.unit, 3.unit, null, { onValueChange("") }) }
        } else null,
        isError = isError,
        visualTransformation = visualTransformation,
        singleLine = true,
    )
}
