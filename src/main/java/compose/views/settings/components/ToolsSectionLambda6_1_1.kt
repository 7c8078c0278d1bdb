package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ToolsSectionLambda6_1_1(private val newValue: Boolean) :
    Function1<SelfSettings, Unit> {
    override fun invoke(settings: SelfSettings) {
        settings.tools.restartDockWhenUpdated = newValue
    }
}
