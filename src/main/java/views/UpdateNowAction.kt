/*
 * Launches an update through the update manager on GlobalScope without waiting for it.
 */
package views

import com.jetbrains.toolbox.UpdateManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateNowAction(
    private val updateManager: UpdateManager
) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch { updateManager.update(false) }
    }
}
