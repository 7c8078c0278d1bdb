package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Holds the app's settings and saves every change. */
interface SettingsManager {
    val settings: SelfSettings

    /** A copy of the settings that callers may keep while the settings change. */
    fun getSettingsCopy(flag: Boolean): SelfSettings

    /** Changes the settings in [update], saves them and tells the [settingsChanged] listeners. */
    suspend fun updateSettings(update: (SelfSettings) -> Unit)

    /** Calls [handler] with (old, new) settings after each change. */
    fun settingsChanged(handler: suspend (Pair<SelfSettings, SelfSettings>) -> Unit): Subscription<Pair<SelfSettings, SelfSettings>>

    fun onModalActionFinished(handler: suspend (Unit) -> Unit): Subscription<Unit>

    fun onModalActionProgress(handler: suspend (String) -> Unit): Subscription<String>

    /** Calls [handler] with the proxy URL when the proxy asks for credentials. */
    fun onProxyCredentialsRequired(handler: suspend (String) -> Unit): Subscription<String>

    fun acceptPrivacyPolicy(policy: JBPrivacyPolicy, statisticsAllowed: Boolean) {
        GlobalScope.launch {
            policy.accept(true)
            setStatisticsEnabled(statisticsAllowed)
        }
    }

    suspend fun setAutostart(value: Boolean) = updateSettings { it.autostart = value }

    suspend fun setHotkey(hotkey: String?) = updateSettings { it.ui.hotkey = hotkey }

    suspend fun setInstallAutomatically(value: Boolean) = updateSettings { it.update.installAutomatically = value }

    suspend fun setStatisticsEnabled(value: Boolean) = updateSettings { it.statistics.enabled = value }

    fun setChannelHistoryLimited(limited: Boolean) = change { it.setChannelHistory(if (limited) 1 else 2) }

    fun setRestartDockWhenUpdated(value: Boolean) = change { it.tools.restartDockWhenUpdated = value }

    fun setShellScriptsEnabled(value: Boolean) = change { it.shellScripts.enabled = value }

    fun setShellScriptsLocation(path: String) = change { it.shellScripts.location = path }

    fun setUpdateAllAutomatically(value: Boolean) = change { it.tools.updateAllAutomatically = value }

    private fun change(update: (SelfSettings) -> Unit) {
        GlobalScope.launch { updateSettings(update) }
    }
}
