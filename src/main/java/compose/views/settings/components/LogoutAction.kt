/*
 * Logs one fixed account out when called as a click callback. A background coroutine first records
 * a mouse-logout statistic and then asks the provider to log that account out.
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

internal class LogoutAction(
        private val statisticsManager: StatisticsManager,
        private val jba: JetBrainsAccountProvider,
        private val activeAccount: JetBrainsAccount
) : () -> Unit {
    override fun invoke() = onClick()
    private fun onClick() {
        // invoke returns at once, and the logout finishes later on a coroutine that belongs to no
        // view's lifecycle.
        GlobalScope.launch {
            statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Logout + EventGenerator.Mouse)
            jba.logout(activeAccount)
        }
    }

}
