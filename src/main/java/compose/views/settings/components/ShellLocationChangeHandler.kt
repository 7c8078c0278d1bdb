/*
 * Takes a new shell-script location and saves it to settings on a background coroutine.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShellLocationChangeHandler(
    private val settingsManager: SettingsManager
) : (String) -> Unit {
    override fun invoke(newLocation: String) {
        // The call returns at once. The launch belongs to no lifecycle scope, so nothing waits for
        // it or cancels it.
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch {
            val coroutine = ShellLocationCoroutine(settingsManager, newLocation)
            coroutine.invokeSuspend()
        }
    }
}
