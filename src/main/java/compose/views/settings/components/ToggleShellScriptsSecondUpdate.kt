package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

class ToggleShellScriptsSecondUpdate(
    private val enabled: Boolean
) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.shellScripts.isEnabled = enabled
    }
}
