/*
 * Wraps uninstalling a manually installed tool as a no-argument function, so invoking it hands the
 * snackbar manager, application manager and entry to confirmAndUninstall.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.SnackbarManager

internal class ManuallyInstalledToolUninstallAction(private val snackbarManager: SnackbarManager, private val applicationManager: ApplicationManager, private val entry: ApplicationManagerModelLocalEntryModel) : () -> Unit {
	override fun invoke() {
		confirmAndUninstall(snackbarManager, applicationManager, entry)
	}

}
