/*
 * On click, hands a PathPickerAction, built from the same window, platform, path and state, to the
 * window's preventWindowFocusLoss.
 */
package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.DesktopPlatform
import compose.ApplicationWindow

class PreventFocusLossAction(private val window: ApplicationWindow, private val platform: DesktopPlatform, private val path: String, private val pathState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        window.preventWindowFocusLoss(PathPickerAction(platform, window, path, pathState))
    }
}
