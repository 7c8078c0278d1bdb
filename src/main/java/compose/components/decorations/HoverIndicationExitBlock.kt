/*
 * Ends a press that a hover started: it emits a Release for the stored Press on the interaction
 * source, then clears the stored hover press. The release is emitted before the state is cleared,
 * so the state reads null only after the release has been sent.
 */
package compose.components.decorations

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class HoverIndicationExitBlock(
    private val interactionSource: MutableInteractionSource,
    private val oldValue: PressInteraction.Press,
    private val hoverInteraction: MutableState<PressInteraction.Press?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        interactionSource.emit(PressInteraction.Release(oldValue))
        hoverInteraction.value = null
    }
}
