/*
 * Takes a shell-scripts on or off value and saves it through ToggleShellScriptsSecondCoroutine on
 * a background coroutine.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ToggleShellScriptsSecondHandler(
    private val settingsManager: SettingsManager
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The launch is tied to no lifecycle scope, so the caller never waits for the save or sees
        // its result.
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch {
            val coroutine = ToggleShellScriptsSecondCoroutine(settingsManager, enabled)
            coroutine.invokeSuspend()
        }
    }
}
