package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalDesktopPlatform
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import compose.components.LinkButton

@Composable
fun PathInputRowContent(scope: RowScope, filePickerLabel: String, path: String, pathState: MutableState<String>) {
    val window = LocalApplicationWindow.current
    val platform = LocalDesktopPlatform.current
    with(scope) {
        LinkButton(filePickerLabel, PreventFocusLossAction(window, platform, path, pathState))
    }
}
