/*
 * A function object that, when applied to the settings, sets the restart-dock-on-update flag to
 * the value it was created with.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

internal class RestartDockUpdate(private val newValue: Boolean) :
    Function1<SelfSettings, Unit> {
    override fun invoke(settings: SelfSettings) {
        settings.tools.restartDockWhenUpdated = newValue
    }
}
