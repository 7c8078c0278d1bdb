/*
 * Settings change that, when invoked, sets the shell-scripts enabled flag to the value given at
 * construction.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

class ShellScriptsEnabledUpdate(
    private val enabled: Boolean
) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.shellScripts.isEnabled = enabled
    }
}
