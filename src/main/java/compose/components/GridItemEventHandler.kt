/*
 * Accepts an event generator on each call and does nothing with it.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class GridItemEventHandler : Function1<EventGenerator, Unit> {
  override fun invoke(eventGenerator: EventGenerator) = Unit

  companion object {

    private val logErrorMessage = ""
  }
}
