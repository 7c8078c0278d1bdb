/*
 * Suspends while the settings manager applies a ProjectMenuSpecialProjectBlock, which marks the
 * given project's full path as a special project.
 */
package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal suspend fun projectMenuSettingsUpdate(
    settingsManager: SettingsManager,
    projectModel: ApplicationManagerModelProjectEntry
) {
    settingsManager.updateSettings(ProjectMenuSpecialProjectBlock(projectModel))
}
