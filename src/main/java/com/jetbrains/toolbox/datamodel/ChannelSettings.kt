package com.jetbrains.toolbox.datamodel

/** The user's settings of one tool channel. */
data class ChannelSettings(
    val filter: ChannelFilter = ChannelFilter(),
    val customName: String? = null,
    val shellScript: String? = null,
    val installAutomatically: Boolean = false,
    val isAutomaticallyUpdateApp: Boolean = false,
    val runAsAdmin: Boolean = false,
    val deployed: Boolean = false,
)

/** The update quality and major version a channel follows; null: the app's default. */
data class ChannelFilter(
    val updateQuality: ApplicationQuality? = null,
    val majorVersion: ApplicationManagerModelRemoteFeedItem.MajorVersion? = null,
) {
    /**
     * Another name for updateQuality; gives the same value, null included.
     */
    val quality: ApplicationQuality?
        get() = updateQuality
}
