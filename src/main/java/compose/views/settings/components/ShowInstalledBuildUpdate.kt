/*
 * A settings update that copies the constructor's flag into settings.internal.showInstalledBuild
 * when invoked.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ShowInstalledBuildUpdate(
    private val showInstalledBuild: Boolean,
) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.internal.showInstalledBuild = showInstalledBuild
    }
}
