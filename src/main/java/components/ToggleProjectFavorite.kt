/*
 * Suspends while the settings manager applies a ProjectFavoriteToggle built for the given project
 * entry.
 */
package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal suspend fun toggleProjectFavorite(
    settingsManager: SettingsManager,
    projectModel: ApplicationManagerModelProjectEntry
) {
    settingsManager.updateSettings(ProjectFavoriteToggle(projectModel))
}
