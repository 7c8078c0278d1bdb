/*
 * Settings change that, when invoked, overwrites the shell-scripts location with the value given
 * at construction.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

class ShellLocationUpdate(
    private val newLocation: String
) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.shellScripts.location = newLocation
    }
}
