/*
 * Builds a row of path controls for a form field. One button hands the state's clearedPath to
 * onValueChange, and another writes the fixed path into pathState. PathPickerLink opens the folder
 * picker, using the window and platform read from composition locals.
 */
package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDesktopPlatform
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import compose.components.LinkButton
import jewel.Button
import jewel.unit
import org.xnap.commons.i18n.I18n

/**
 * The window and platform are read at composition time and captured in the click action. The
 * picker then opens relative to the window current at that point.
 */
@Composable
fun PathPickerLink(scope: RowScope, filePickerLabel: String, path: String, pathState: MutableState<String>) {
    val window = LocalApplicationWindow.current
    val platform = LocalDesktopPlatform.current
    with(scope) {
        LinkButton(filePickerLabel, PreventFocusLossAction(window, platform, path, pathState))
    }
}

internal class PathInputRowContent(
    private val i18n: I18n,
    private val onValueChange: (String) -> Unit,
    private val pathState: MutableState<String>,
    private val dirty: Int,
    private val path: String
) {
    /**
     * Both action objects are remembered against their keys. Button therefore keeps the same
     * callback across recompositions until onValueChange, pathState or path changes.
     */
    @Composable
    fun RowScope.invoke() {
        Button(
            i18n.tr(strings[0]),
            remember(onValueChange, pathState) { ClearPathAction(onValueChange, pathState) },
            primary = true
        )
        // A spacer of one unit separates the two buttons.
        Spacer(modifier = Modifier.width(1.unit))
        Button(
            i18n.tr(strings[6]),
            remember(pathState, path) { SetPathAction(path, pathState) }
        )
    }

    companion object {
        /**
         * Only indices 0 and 6 are read here, as keys given to i18n.tr for the button labels.
         */
        private val strings: Array<String> = Array(7) { "" }

    }
}
