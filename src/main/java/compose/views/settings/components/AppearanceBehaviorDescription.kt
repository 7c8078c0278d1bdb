/*
 * Implements a composable lambda type as a class, so an instance can be passed wherever a
 * `@Composable () -> Unit` is expected, with its translator and shown-text state supplied by the
 * caller.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

// Lays out the section's two description entries in a column.
internal class AppearanceBehaviorDescription(
    private val i18n: I18n,
    private val fullTextShown: MutableState<Boolean>,
) : @Composable() () -> Unit {
    @Composable
    override operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DescriptionEntry(appearanceBehaviorRowContent(i18n))
            // Only this entry receives fullTextShown, passed as the MutableState object itself
            // rather than its current value, so this entry and the caller share the same state.
            DescriptionEntry(appearanceBehaviorLinkRowContent(i18n, fullTextShown))
        }
    }

}
