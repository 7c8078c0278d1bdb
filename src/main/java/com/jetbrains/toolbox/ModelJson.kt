package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

/** The tools list: installed, manually installed, online and available tools. */
data class ModelJson(
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val online: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val remote: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
    val installedApplications: Map<ApplicationIdAndChannel, InstalledApp>? = null,
) {
    /** The installed tool of the same type as [entry] with the build [build]. */
    fun matchLocalEntry(
        entry: ApplicationManagerModelRemoteEntryModel,
        build: String = entry.feedItem.build,
    ): ApplicationManagerModelLocalEntryModel? =
        local.firstOrNull { it.feedItem.applicationType == entry.feedItem.applicationType && it.feedItem.build == build }

    /**
     * An installed application as read from the tools list.
     */
    data class InstalledApp(val item: Item)

    /**
     * Only the presentable name of an installed application's item is mapped.
     */
    data class Item(val simplePresentableName: String)
}
