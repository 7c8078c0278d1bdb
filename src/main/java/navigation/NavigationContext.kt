/*
 * Pairs a source and target screen with the event generator for one transition.
 */
package navigation

import com.jetbrains.toolbox.analytics.EventGenerator

data class NavigationContext(
    val from: Screen,
    val to: Screen,
    val generator: EventGenerator,
)
