/*
 * Switches to a given account when called as a click callback. The switch statistic is recorded on
 * the calling thread, and then the switch itself runs in a background coroutine.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SwitchAccountAction(
        private val statisticsManager: StatisticsManager,
        private val jba: JetBrainsAccountProvider,
        private val otherAccount: JetBrainsAccount
) : () -> Unit {
    override fun invoke() = onClick()
    private fun onClick() {
        // This is recorded before the launch, outside the coroutine, so the event is already
        // counted by the time invoke returns, even if the switch later fails.
        statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Switch + EventGenerator.Mouse)
        GlobalScope.launch {
            jba.switchAccount(otherAccount)
        }
    }

}
