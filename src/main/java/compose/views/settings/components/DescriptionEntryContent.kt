/*
 * Shows a description entry holding a link button whose click sets the caller-owned fullTextShown
 * state to true; the caller decides what that flag reveals.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.LinkButton
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

class DescriptionEntryContent(
    private val i18n: I18n,
    private val fullTextShown: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        DescriptionEntry {
            val text = i18n.tr("")
            // The click lambda is remembered with fullTextShown as key, so recompositions reuse
            // one instance until a different state object is passed in.
            LinkButton(
                text = text,
                // Reveals the full description text
                onClick = remember(fullTextShown) { { fullTextShown.value = true } }
            )
        }
    }
}
