/*
 * Declares the tool operations that callers drive by application type and channel id, or by a
 * local entry of the published model. It also declares the model's state flow and subscriptions
 * for update checks and licence prompts. Most actions suspend. updateApplication(entry),
 * updateDataLocation and updateRunAsAdmin return at once, so their work finishes later. The
 * actions return nothing, so callers read their outcome from state.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import kotlinx.coroutines.flow.StateFlow

/** Lists, installs, updates, rolls back and uninstalls the tools. */
interface ApplicationManager {
    /**
     * The whole model of local, detected, online and remote tools. ApplicationManagerImpl replaces
     * the value on each publish, so a collector gets every change as a new value.
     */
    val state: StateFlow<ModelJson>

    suspend fun acceptLicenseAgreement(agreement: LicenseAgreement)

    /**
     * When feedItem is given, ApplicationManagerImpl runs the launcher named by its application
     * type in the build's bin folder, so an open item starts through its own script. With null,
     * the tool's own launcher runs.
     */
    suspend fun activateApplication(applicationType: String, channelId: String, feedItem: ApplicationManagerModelRemoteFeedItem?)

    suspend fun applySettingsModel(applicationId: String, channelId: String, settingsModel: ApplicationManagerModelLocalEntryModel.SettingsModel)

    /** Calls [handler] when an install needs the user to accept a licence agreement first. */
    fun askToAcceptLicenseAgreement(handler: suspend (ToolAndItem) -> Unit): Subscription<ToolAndItem>

    suspend fun checkForUpdates()

    suspend fun downgrade(entry: ApplicationManagerModelLocalEntryModel)

    suspend fun downgradeApplication(applicationType: String, channelId: String)

    suspend fun installApplication(applicationType: String, build: String)

    suspend fun installSkippedUpdate(entry: ApplicationManagerModelLocalEntryModel)

    fun onCheckingForUpdates(listener: suspend (Unit) -> Unit): Subscription<Unit>

    fun onCheckedForUpdates(listener: suspend (Unit) -> Unit): Subscription<Unit>

    suspend fun open(entry: ApplicationManagerModelLocalEntryModel)

    suspend fun openInstallLocation(entry: ApplicationManagerModelLocalEntryModel)

    /**
     * ApplicationManagerImpl opens the file through this argument, not through its own
     * OSIntegrationManager.
     */
    suspend fun openUserVmOptionsFile(applicationId: String, channelId: String, osIntegration: OSIntegrationManager)

    /**
     * With dryRun true, ApplicationManagerImpl only logs the builds it would remove.
     */
    suspend fun purgeOldVersions(dryRun: Boolean)

    /**
     * Channels missing from order keep their relative order and move after the listed ones. reason
     * only goes to the log.
     */
    suspend fun reorderTools(order: List<ApplicationIdAndChannel>, reason: String)

    suspend fun repair(entry: ApplicationManagerModelLocalEntryModel)

    suspend fun rollbackApplication(applicationType: String, channelId: String)

    suspend fun saveChannelSettings(applicationId: String, channelId: String, settings: ChannelSettings)

    /**
     * ApplicationManagerImpl launches the refresh and returns before it ends.
     */
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)

    suspend fun updateToolsInstallLocation(path: String)

    suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String)

    suspend fun uninstallApplication(applicationType: String, channelId: String)

    suspend fun updateAllInstalledApplications()

    suspend fun updateApplication(applicationType: String, channelId: String)

    /**
     * Does not suspend. ApplicationManagerImpl launches the update, taking the detected-tool path
     * when the entry's isDetected is set.
     */
    fun updateApplication(entry: ApplicationManagerModelLocalEntryModel)

    suspend fun updateLocalApplication(applicationType: String, channelId: String)

    fun updateDataLocation(entry: ApplicationManagerModelLocalEntryModel, settings: IntelliJModel, path: String)

    fun updateRunAsAdmin(entry: ApplicationManagerModelLocalEntryModel, value: Boolean)
}

/**
 * ApplicationManagerImpl only logs the reason; both values refresh in the same way.
 */
enum class ModelUpdateReason {
    USER_REQUEST,
    CONFIG_CHANGED,
}
