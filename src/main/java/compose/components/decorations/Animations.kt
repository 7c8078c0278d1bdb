/*
 * Defines one shared animation timing, a 250 ms tween with FastOutSlowIn easing, which the default
 * fade-in and fade-out transitions reuse so they move alike.
 */
package compose.components.decorations

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut

const val DEFAULT_ANIMATION_DURATION = 250 // millis

val DEFAULT_ANIMATION_EASING: Easing = FastOutSlowInEasing

/**
 * Generic so the same timing can animate any value type; the fades below infer Float for their
 * alpha.
 */
fun <T> defaultTween(): TweenSpec<T> =
    tween(DEFAULT_ANIMATION_DURATION, easing = DEFAULT_ANIMATION_EASING)

val defaultEnterTransition: EnterTransition = fadeIn(animationSpec = defaultTween())

val defaultExitTransition: ExitTransition = fadeOut(animationSpec = defaultTween())
