package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProjectMenuDefaultOpenItemBlock(
val openItem: OpenItem,
val projectModel: ApplicationManagerModelProjectEntry
) : (SelfSettings) -> Unit {

    override fun invoke(p1: SelfSettings) {
        if (openItem.key != projectModel.defaultOpenItemKey) {
            p1.setDefaultOpenItem(
                projectModel.project.fullPath,
                openItem.applicationType,
                openItem.channelId
            )
        }
    }

}
