package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import jewel.Button
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class PathInputRowContent(
    private val i18n: I18n,
    private val onValueChange: (String) -> Unit,
    private val pathState: MutableState<String>,
    private val dirty: Int,
    private val path: String
) {
    @Composable
    fun RowScope.invoke() {
        val screens = activeScreens()
        val firstLabel: String = i18n.tr(strings[0])
        Button(
            firstLabel,
            remember(onValueChange, pathState) { PathInputFirstClick(onValueChange, pathState) },
            primary = true
        )
        Spacer(modifier = Modifier.width(1.unit))
        val secondLabel: String = i18n.tr(strings[6])
        Button(
            secondLabel,
            remember(pathState, path) { PathInputSecondClick(path, pathState) }
        )
        // Without any screens the rest of the group is skipped.
        if (screens == null) {
            currentComposer.skipToGroupEnd()
        }
    }

    companion object {
        private val strings: Array<String> = Array(7) { "" }

    }
}
