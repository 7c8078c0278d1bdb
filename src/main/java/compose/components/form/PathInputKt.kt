package compose.components.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.Input

@Composable
fun PathInput(
    path: String,
    onValueChange: (String) -> Unit,
    filePickerLabel: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    description: String? = null,
    isErrorValue: Boolean = false
) {
    val i18n = LocalI18n.current
    // Path being edited; differs from [path] until it is applied
    var pathState by remember { mutableStateOf(path) }
    Field(
        details = {
            if (description != null) {
                DescriptionEntry(description)
            }
            if (path == pathState.clearedPath) {
                DescriptionEntry {
                    FilePicker(
                        label = filePickerLabel,
                        path = path,
                        onPathChanged = { pathState = it }
                    )
                }
            } else {
                DescriptionEntry {
                    PathActions(
                        i18n = i18n,
                        onApply = { onValueChange(pathState.trim().clearedPath) },
                        onReset = { pathState = path }
                    )
                }
            }
        }
    ) {
        Input(
            pathState,
            modifier,
            { pathState = it },
            enabled = enabled,
            readOnly = readOnly,
            label = label,
            placeholder = placeholder,
            isError = isErrorValue
        )
    }
}

// Path without trailing separators
internal val String.clearedPath: String
    get() = trimEnd('/', '\\')
