/*
 * Sets the statistics enabled flag to the value fixed at construction; invoke suspends while
 * updateSettings applies it.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

class SetStatisticsAction(
    private val settingsManager: SettingsManager,
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        settingsManager.updateSettings {
            it.statistics.enabled = enabled
        }
    }
}
