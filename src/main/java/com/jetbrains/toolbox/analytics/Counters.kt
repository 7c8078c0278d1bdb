package com.jetbrains.toolbox.analytics

/**
 * Usage counters: each UI event is counted under the part of the window it happened in.
 */
object Counters {
    /**
     * Each constant names the part of the window an event is counted under.
     */
    enum class UI {
        AvailableTools,
        Dismiss,
        InstalledTools,
        InstalledToolsPopup,
        JetBrainsAccount,
        More,
        Notifications,
        OnlineToolsPopup,
        Projects,
        SelfSettings,
        SelfTabs,
        ThirdPartySoftware,
        ToolSettings,
        Tools,
        ToolsOpenWebsite,
        VMOptions,
        WhatsNew,
    }
}
