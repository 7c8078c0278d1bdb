package com.jetbrains.toolbox.datamodel

/** A project opened in one of the tools. */
data class ApplicationManagerModelProjectEntry(
    val project: Project,
    val defaultOpenItemKey: String? = null,
    /** The tools that opened the project, the latest first. */
    val openItems: List<OpenItem> = emptyList(),
) {
    /** [lastOpened]: when a tool last opened it, in milliseconds since the epoch. */
    data class Project(val fullPath: String, val favorite: Boolean = false, val name: String = "", val lastOpened: Long = 0)
}

/** A tool a project can be opened with. */
data class OpenItem(val key: String, val applicationType: String, val channelId: String)

/** A tool entry opened from an installed tool's menu. */
data class ToolOpenItem(val feedItem: ApplicationManagerModelRemoteFeedItem, val isPrivate: Boolean? = null)
