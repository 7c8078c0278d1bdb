/*
 * Emits a new press into the interaction source from inside a coroutine, then publishes that same
 * press in the shared state, where the exit handler looks for it.
 */
package compose.components.decorations

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

internal class HoverIndicationEnterBlock(
    private val interactionSource: MutableInteractionSource,
    private val hoverInteraction: MutableState<PressInteraction.Press?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Offset.Unspecified is used because no pointer position reaches this class.
        val interaction = PressInteraction.Press(Offset.Unspecified)
        interactionSource.emit(interaction)
        // Set only after emit returns, so the state names a press the source has already seen.
        hoverInteraction.value = interaction
    }
}
