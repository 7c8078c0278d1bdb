package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings

/** Holds the app's settings and saves every change. */
interface SettingsManager {
    /**
     * The live object that updates change in place. Use getSettingsCopy for a snapshot that stays
     * fixed.
     */
    val settings: SelfSettings

    /** A copy of the settings that callers may keep while the settings change. */
    fun getSettingsCopy(flag: Boolean): SelfSettings

    /** Changes the settings in [update], saves them and tells the [settingsChanged] listeners. */
    suspend fun updateSettings(update: (SelfSettings) -> Unit)

    /** Calls [handler] with (old, new) settings after each change. */
    fun settingsChanged(handler: suspend (Pair<SelfSettings, SelfSettings>) -> Unit): Subscription<Pair<SelfSettings, SelfSettings>>

    /**
     * Fires when removing old shell scripts ends.
     */
    fun onModalActionFinished(handler: suspend (Unit) -> Unit): Subscription<Unit>

    /**
     * Fires with the folder whose old shell scripts are being removed.
     */
    fun onModalActionProgress(handler: suspend (String) -> Unit): Subscription<String>

    /** Calls [handler] with the proxy URL when the proxy asks for credentials. */
    fun onProxyCredentialsRequired(handler: suspend (String) -> Unit): Subscription<String>
}
