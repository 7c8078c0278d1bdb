package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.ActionProgress
import java.io.File

/** A tool channel on this machine: installed, detected (manually installed) or online. */
data class ApplicationManagerModelLocalEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val channelId: String,
    val fullPath: String,
    val displayPath: String = fullPath,
    val settings: ChannelSettings? = null,
    val settingsModel: SettingsModel = SettingsModel(),
    val progress: ActionProgress? = null,
    val isInstalled: Boolean = false,
    val isDetected: Boolean = false,
    val canBeUninstalled: Boolean = false,
    val promoteUninstall: Boolean = false,
    val shouldDisambiguate: Boolean = false,
    val defaultUpdate: UpdateEntry? = null,
    val installRollback: UpdateEntry? = null,
    val skippedUpdate: UpdateEntry? = null,
    val downgrade: RemoteFeedItem? = null,
    val license: License = License(),
    val filter: ToolFilter = ToolFilter(),
    val customItems: Map<String, ToolOpenItem> = emptyMap(),
    val openItems: List<ToolOpenItem> = emptyList(),
) {
    /** Settings the tool itself keeps (memory, data location, shell script name). */
    data class SettingsModel(
        val resharper: Any? = null,
        val intellijSettings: IntelliJModel? = null,
        val shellScripts: ShellScripts? = null,
    ) {
        /**
         * The same value as [intellijSettings]; [getLogsDirectory] reads its data location through
         * this.
         */
        val intellij: IntelliJModel?
            get() = intellijSettings

        fun copy(intellijSettingsModel: IntelliJModel): SettingsModel = copy(intellijSettings = intellijSettingsModel)
    }

    data class ShellScripts(val shellScriptDefaultName: String)

    /** A build to update, roll back or skip to. */
    data class UpdateEntry(val feedItem: RemoteFeedItem)

    data class License(val status: LicenseState? = null)

    /** The update quality levels and major version the channel follows. */
    data class ToolFilter(
        val quality: QualityFilter = QualityFilter(),
        val majorVersion: MajorVersionFilter = MajorVersionFilter(),
    )

    /**
     * The levels this channel's updates may come from; empty by default.
     */
    data class QualityFilter(val levels: List<ToolUpdateQualityLevel> = emptyList())

    data class MajorVersionFilter(val selected: Boolean = false)
}

/** The folder of the tool's logs, when the tool keeps them where its settings say. */
suspend fun ApplicationManagerModelLocalEntryModel.getLogsDirectory(): File? =
    settingsModel.intellij?.dataLocation?.let { File(it, "log") }?.takeIf { it.isDirectory }
