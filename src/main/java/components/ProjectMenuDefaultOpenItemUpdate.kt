/*
 * Suspends while the settings manager applies a ProjectMenuDefaultOpenItemBlock, which changes the
 * project's default open item only when it differs from the current one.
 */
package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem

internal suspend fun projectMenuDefaultOpenItemUpdate(
    settingsManager: SettingsManager,
    openItem: OpenItem,
    projectModel: ApplicationManagerModelProjectEntry
) {
    settingsManager.updateSettings(ProjectMenuDefaultOpenItemBlock(openItem, projectModel))
}
