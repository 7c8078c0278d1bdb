/*
 * Invoking this callback reports the given UI counter to the statistics manager, with the supplied
 * event data plus a Close action appended.
 */
package components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ManuallyInstalledToolCloseEvent(
  private val statisticsManager: StatisticsManager,
  private val event: Counters.UI,
  private val eventData: EventData
) : () -> Unit {
  override fun invoke() {
    statisticsManager.event(
      event, eventData + EventAction.Close
    )
  }
}
