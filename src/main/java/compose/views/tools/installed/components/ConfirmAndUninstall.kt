/*
 * Asks the user through a snackbar to confirm removing an installed tool, then uninstalls that
 * tool's channel and navigates back from the current screen.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.SnackbarManager

import compose.navigation.Navigator

suspend fun confirmAndUninstall(snackbarManager: SnackbarManager, tool: ApplicationManagerModelLocalEntryModel, applicationManager: ApplicationManager, navigator: Navigator) {
    val result = snackbarManager.showSnackbar(SnackbarInfo.confirmUninstall(name = tool.feedItem.name))
    // Any result other than true, whether false or null, returns without uninstalling or
    // navigating back.
    if (result != true) return

    applicationManager.uninstallApplication(tool.feedItem.applicationType, tool.channelId)
    navigator.back()
}
