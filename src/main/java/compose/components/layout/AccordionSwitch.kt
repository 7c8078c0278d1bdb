/*
 * Switches between two composable slots stacked in a Column, animating each in or out with the
 * shared fade transitions plus a vertical expand or shrink whenever expanded changes.
 */
package compose.components.layout

import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultEnterTransition
import compose.components.decorations.defaultExitTransition
import compose.components.decorations.defaultTween

/**
 * With expanded true, the default, only expandedContent is shown; when it turns false, that
 * content shrinks away and collapsedContent, if given, grows in beneath it.
 */
@Composable
fun AccordionSwitch(
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
    collapsedContent: @Composable (() -> Unit)? = null,
    expandedContent: @Composable () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The expanded slot comes first in the Column, so while a switch animates both slots can
        // be stacked, with it above the collapsed one.
        FadeInOut(
            visible = expanded,
            enter = defaultEnterTransition + expandVertically(animationSpec = defaultTween()),
            exit = defaultExitTransition + shrinkVertically(animationSpec = defaultTween())
        ) {
            expandedContent.invoke()
        }
        // With no collapsedContent, collapsing leaves the Column empty once the shrink finishes.
        if (collapsedContent != null) {
            FadeInOut(
                visible = expanded.not(),
                enter = defaultEnterTransition + expandVertically(animationSpec = defaultTween()),
                exit = defaultExitTransition + shrinkVertically(animationSpec = defaultTween())
            ) {
                collapsedContent.invoke()
            }
        }
    }
}
