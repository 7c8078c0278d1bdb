/*
 * Begins a hover highlight: each call launches a coroutine in the given scope that emits a new
 * press and records it in the shared state.
 */
package compose.components.decorations

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HoverIndicationEnter(
    private val localScope: CoroutineScope,
    private val interactionSource: MutableInteractionSource,
    private val hoverInteraction: MutableState<PressInteraction.Press?>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        localScope.launch(block = HoverIndicationEnterBlock(interactionSource, hoverInteraction))
        // Returns false right away, before the launched coroutine has emitted anything.
        return false
    }
}
