/*
 * Shows a row holding a small indent and a link button whose click cancels the given
 * ActionProgress. The class keeps the translator and the progress, and calling the instance inside
 * composition draws the row.
 */
package compose.views.tools.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import compose.components.LinkButton
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class InstallProgressContent(
    private val i18n: I18n,
    private val progress: ActionProgress,
) {
    @Composable @Suppress("DEPRECATION")
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A 2.5-unit spacer at the row's start sets the button in from the left edge.
            Spacer(Modifier.width(2.5.unit))
            // Cancel runs in a coroutine on GlobalScope, so it is not tied to this composable's
            // lifetime and still goes on if the row leaves composition.
            LinkButton(
                text = i18n.tr(strings[0]),
                onClick = { GlobalScope.launch { progress.cancel() } },
            )
        }
    }

    companion object {
        /**
         * The button label is the first entry here, translated through i18n.tr.
         */
        private val strings = arrayOf(
            "T«oD>S5(i\u0004>D}\u001dS<?\u001fX?",
            "V5(X8pRD(!QV5(S4,Rp\"TZip\u0016tD2t!V8\"XemSX(;5/V~",
        )
    }
}
