/*
 * Holds window preferences in mutable fields. The main-page tab and the online-tools flag can be
 * changed only through their setter methods, and the last shown what's-new version is reached only
 * through its getter and setter. The other three flags are set directly.
 */
package com.jetbrains.toolbox

/** The window's own state kept between runs. */
class Storage {
    var displayAvailableTools: Boolean = true
    var displayManuallyInstalledTools: Boolean = true
    var privacyPolicyAccepted: Boolean = false
    var displayOnlineTools: Boolean = true
        private set
    var selectedMainPageTab: Tab = Tab.Tools
        private set
    private var lastShownWhatsNewVersion: String = ""

    /**
     * Writes the same field that displayManuallyInstalledTools also exposes through its public
     * setter, so either path has the same effect.
     */
    fun setDisplayManualTools(value: Boolean) {
        displayManuallyInstalledTools = value
    }

    fun setDisplayOnlineTools(value: Boolean) {
        displayOnlineTools = value
    }

    fun setSelectedMainPageTab(tab: Tab) {
        selectedMainPageTab = tab
    }

    fun getLastShownWhatsNewVersion(): String = lastShownWhatsNewVersion

    fun setLastShownWhatsNewVersion(version: String) {
        lastShownWhatsNewVersion = version
    }
}

/** The tabs of the main page. */
enum class Tab {
    Tools,
    Projects,
}
