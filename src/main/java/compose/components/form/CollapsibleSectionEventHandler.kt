/*
 * A callback that takes an EventGenerator and does nothing with it.
 */
package compose.components.form

import com.jetbrains.toolbox.analytics.EventGenerator

internal object CollapsibleSectionEventHandler : Function1<EventGenerator, Unit> {
    override fun invoke(it: EventGenerator) {
    }
}
