package compose.components

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Delayed linear fade when a tab becomes selected, a short linear fade otherwise
@Composable
internal fun TabSwitchTabColor(segment: Transition.Segment<Boolean>): FiniteAnimationSpec<Color> = with(segment) {
    if (false isTransitioningTo true) {
        tween(150, delayMillis = 100, easing = LinearEasing)
    } else {
        tween(100, easing = LinearEasing)
    }
}
