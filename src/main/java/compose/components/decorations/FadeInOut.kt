/*
 * Shows or hides content through AnimatedVisibility and defaults to the shared fades, so callers
 * normally pass only the visibility flag.
 */
package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable

/**
 * Either transition can be replaced for a single call.
 */
@Composable
fun FadeInOut(
    visible: Boolean,
    enter: EnterTransition = defaultEnterTransition,
    exit: ExitTransition = defaultExitTransition,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) = AnimatedVisibility(visible, enter = enter, exit = exit, content = content)
