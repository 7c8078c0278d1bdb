/*
 * A settings-update block that stores the chosen open item's application type and channel as the
 * default for the project's full path. It writes nothing when the item's key already equals the
 * project's default key.
 */
package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProjectMenuDefaultOpenItemBlock(
val openItem: OpenItem,
val projectModel: ApplicationManagerModelProjectEntry
) : (SelfSettings) -> Unit {

    override fun invoke(settings: SelfSettings) {
        if (openItem.key != projectModel.defaultOpenItemKey) {
            settings.setDefaultOpenItem(
                projectModel.project.fullPath,
                openItem.applicationType,
                openItem.channelId
            )
        }
    }

}
