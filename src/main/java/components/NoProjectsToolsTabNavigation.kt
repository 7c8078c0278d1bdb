/*
 * Switches the navigator to the Tools tab when invoked as a suspending call.
 */
package components

import com.jetbrains.toolbox.Tab
import compose.navigation.Navigator

internal class NoProjectsToolsTabNavigation(private val navigator: Navigator) {
    suspend operator fun invoke() {
        navigator.changeTab(Tab.Tools)
    }
}
