package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal suspend fun projectOnClickSettingsUpdate(
    settingsManager: SettingsManager,
    projectModel: ApplicationManagerModelProjectEntry
) {
    settingsManager.updateSettings(ProjectFavoriteToggle(projectModel))
}
