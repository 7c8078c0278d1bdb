/*
 * Holds the data classes for tool builds from the feed. RemoteFeedItem is a build as the feed
 * gives it, and ApplicationManagerModelRemoteFeedItem is the view the tools list shows, made from
 * one through fromFeedItem. ApplicationManagerModelRemoteEntryModel pairs that view with the
 * feed's builds and the installed ones.
 */
package com.jetbrains.toolbox.datamodel

/** A build of a tool as the tools list shows it. */
data class ApplicationManagerModelRemoteFeedItem(
    val applicationType: String,
    val build: String,
    val version: String,
    val name: String,
    val displayName: String = name,
    val description: String = "",
    val iconUrl: String = "",
    val homeUrl: String = "",
    val vendor: Vendor? = null,
    val released: String = "",
    val expires: String = "",
    val majorVersion: MajorVersion = MajorVersion(version),
    val productOverview: ApplicationManagerModelProductOverview? = null,
    val whatsNew: WhatsNew? = null,
) {
    /**
     * Joins name and version with one space: name "Foo" and version "1.2" give "Foo 1.2".
     */
    val nameAndVersion: String
        get() = "$name $version"

    data class MajorVersion(val name: String)

    companion object {
        /**
         * Copies only the type, build, version, name, icon and what's new. displayName then equals
         * name, and majorVersion wraps the whole version string (for example "1.2.3"), not a
         * prefix of it.
         */
        fun fromFeedItem(item: RemoteFeedItem) = ApplicationManagerModelRemoteFeedItem(
            applicationType = item.applicationType,
            build = item.build,
            version = item.version,
            name = item.name,
            iconUrl = item.iconUrl,
            whatsNew = item.whatsNew,
        )
    }
}

data class Vendor(val name: String)

data class ApplicationManagerModelProductOverview(
    val htmlDescription: String,
    val additionalLinks: List<ApplicationManagerModelAdditionalLink> = emptyList(),
)

data class ApplicationManagerModelAdditionalLink(val type: String, val name: String, val link: String)

/** A tool that can be installed. */
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val installedBuilds: List<String> = emptyList(),
    val isOnline: Boolean = false,
    /** Every build of the tool in the feed, newest first. */
    val versions: List<RemoteFeedItem> = emptyList(),
)

/** A build of a tool (or of this app) as the feed describes it. */
data class RemoteFeedItem(
    val applicationType: String,
    val build: String,
    val version: String,
    val name: String,
    val iconUrl: String = "",
    val downloadSize: Long = 0,
    val whatsNew: WhatsNew? = null,
    val licenseAgreement: LicenseAgreement? = null,
) {
    /**
     * Name "Foo", version "1.2" and build "123.4" give "Foo 1.2 (123.4)".
     */
    val presentableFullNameAndVersionAndBuild: String
        get() = "$name $version ($build)"
}

data class WhatsNew(val fullHtml: String? = null, val link: Link? = null) {
    data class Link(val text: String, val url: String)
}

data class LicenseAgreement(val fullHtml: String? = null)

enum class LicenseState {
    OK,
    NO_LICENSE,
    EXPIRED,
}
