/*
 * Turns a chosen quality into a settings update: called as a plain function, it launches a
 * coroutine that passes a QualityFilterUpdate for that quality to updateSettings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QualityChangeHandler(private val settingsManager: SettingsManager) : (ApplicationQuality) -> Unit {
    override fun invoke(quality: ApplicationQuality) {
        // The launch is not awaited, so invoke returns before the update completes.
        GlobalScope.launch {
            settingsManager.updateSettings(
                QualityFilterUpdate(quality)
            )
        }
    }
}
