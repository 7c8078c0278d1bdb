/*
 * Exits the whole JVM with status 0 when invoked from the menu.
 */
package views

import kotlinx.coroutines.CoroutineScope

import kotlin.system.exitProcess

internal class MainMenuExitAction {
	suspend operator fun invoke(scope: CoroutineScope) {
		exitProcess(0)
	}
}
