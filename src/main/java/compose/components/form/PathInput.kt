/*
 * Shows a path text field whose typing only updates local edit state. Below it, a picker link
 * appears while the edit matches the caller's path ignoring trailing separators; otherwise a row
 * given that state and onValueChange appears, the only place the callback is passed.
 */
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
    filePickerLabel: String = "",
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
    val pathStateHolder = remember { mutableStateOf(path) }
    var pathState by pathStateHolder
    Field(
        description = {
            if (description != null) {
                DescriptionEntry(description)
            }
            if (path == pathState.clearedPath) {
                DescriptionEntry {
                    PathPickerLink(this, filePickerLabel, path, pathStateHolder)
                }
            } else {
                DescriptionEntry {
                    with(PathInputRowContent(i18n, onValueChange, pathStateHolder, 0, path)) { invoke() }
                }
            }
        }
    ) {
        // Edits go to the local state only, never to onValueChange.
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
