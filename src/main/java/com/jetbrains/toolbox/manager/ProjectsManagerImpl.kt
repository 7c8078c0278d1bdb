/*
 * Builds the project list by reading each installed tool's recent projects file and merging the
 * entries by path. refresh() runs whenever the application manager's state emits and whenever the
 * settings change, and it replaces the whole state value each time. A tool without a data location
 * or without the file adds nothing, and a file that fails to parse is logged and skipped.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import components.ProjectFavoriteToggle
import components.ProjectMenuSpecialProjectBlock
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import org.w3c.dom.Element

/**
 * Lists the projects opened in the installed tools. Each tool keeps its recent projects in
 * `<data location>/options/recentProjects.xml` (the data location is its [com.jetbrains.toolbox.datamodel.IntelliJModel]
 * `dataLocation`): an `<entry key="<project path>" opened="<seconds since the epoch>"/>` per project.
 * Favourite and hidden projects and the tool a project opens with come from the settings.
 */
class ProjectsManagerImpl(
    private val applicationManager: ApplicationManager,
    private val settingsManager: SettingsManager,
) : ProjectsManager {
    override val state = MutableStateFlow<List<ApplicationManagerModelProjectEntry>>(emptyList())

    init {
        // A StateFlow emits its current value first, so collecting it also triggers the first
        // refresh.
        GlobalScope.launch { applicationManager.state.collect { refresh() } }
        settingsManager.settingsChanged { refresh() }
    }

    override suspend fun refresh() {
        val settings = settingsManager.settings
        val opened = withContext(Dispatchers.IO) {
            applicationManager.state.value.local.flatMap { tool ->
                val file = File(tool.settingsModel.intellij?.dataLocation ?: return@flatMap emptyList(), "options/recentProjects.xml")
                // The key is the ApplicationIdAndChannel string, the same form defaultOpenItems
                // values take, so the two can be compared.
                val item = OpenItem(
                    ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId).toString(),
                    tool.feedItem.applicationType,
                    tool.channelId,
                )
                try {
                    if (!file.isFile) return@flatMap emptyList()
                    val entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("entry")
                    (0 until entries.length).map { entries.item(it) as Element }.map {
                        // opened is in seconds and becomes milliseconds: opened="1700" gives
                        // 1,700,000, and a missing or non-numeric value gives 0.
                        Triple(it.getAttribute("key"), (it.getAttribute("opened").toLongOrNull() ?: 0) * 1000, item)
                    }
                } catch (e: Exception) {
                    Logger.warn(e) { "Cannot read the recent projects of ${item.key}" }
                    emptyList()
                }
            }
        }
        val favorites = settings.specialProjects[ProjectFavoriteToggle.settingNames[1]].orEmpty()
        val hidden = settings.specialProjects[ProjectMenuSpecialProjectBlock.strings[1]].orEmpty()
        // Sorting before groupBy keeps each path's entries newest first and orders the paths by
        // their newest open. For example, /p seen by tool A at 100 s and by B at 200 s gives
        // lastOpened 200,000 and openItems [B, A]. Hidden paths are dropped.
        state.value = opened.sortedByDescending { it.second }.groupBy { it.first }.filterKeys { it !in hidden }.map { (path, found) ->
            val openItems = found.map { it.third }.distinct()
            // The name is the last path segment. With no default set in the settings, the most
            // recent tool is the default.
            ApplicationManagerModelProjectEntry(
                ApplicationManagerModelProjectEntry.Project(path, path in favorites, File(path).name, found.first().second),
                settings.defaultOpenItems[path]?.toString() ?: openItems.first().key,
                openItems,
            )
        }
    }
}
