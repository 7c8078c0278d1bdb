package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra
import compose.appSettings
import compose.components.WhatsNewInToolLink
import compose.components.decorations.SecondaryText
import compose.jewel.tooltip
import jewel.unit

private var branchFlags: IntArray? = null

private lateinit var stringTable: Array<String>

@Composable
private fun ToolDescription(model: ApplicationManagerModelLocalEntryModel, opening: Boolean) {
    val replaced = branchFlags()
    val i18n = localI18n.current
    val selfSettings: SelfSettings = appSettings.current
    val internalSettings = selfSettings.internal
    val progress = model.progress
    // Detected tools follow showManuallyInstalledBuild, the others showInstalledBuild
    val overrideShowBuild = internalSettings.enabled && if (model.isDetected) internalSettings.showManuallyInstalledBuild else internalSettings.showInstalledBuild
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Version text shows when there is no progress or it is HIDDEN; any visible progress
            // replaces the whole text row with a progress bar.
            if (progress == null || progress.type() == ActionProgress.ProgressType.HIDDEN) {
                val version = getToolVersion(model.feedItem, overrideShowBuild)
                val disambiguation =
                    if (model.shouldDisambiguate) {
                        val quality = model.settings?.filter?.quality?.name
                        // A null quality name yields an empty string, so disambiguation can be
                        // requested yet add nothing.
                        quality?.let { " ${tra(i18n, stringTable[51], stringTable[24] to it)}" } ?: ""
                    } else ""
                val manually = if (opening) """ ${i18n.tr(stringTable[12])}""" else ""
                // Keyed on the release string and locale, so the formatted date is recomputed only
                // when either changes, not on every recomposition.
                val releaseDate = remember(model.feedItem.released, i18n.locale) {
                    // The date line is added only when both released and expires are non-empty, so
                    // a build with no expiry shows no date in the tooltip.
                    if (model.feedItem.released.isNotEmpty() && model.feedItem.expires.isNotEmpty()) {
                        val justDate = formatReleasedDate(model.feedItem.released, i18n.locale)
                        "\n" + justDate
                    } else ""
                }
                val text = tra(
                    i18n,
                    stringTable[19],
                    stringTable[0] to "${model.feedItem.build}$releaseDate"
                )
                SecondaryText("${version}${disambiguation}${manually}", Modifier.tooltip(text))
            } else {
                ProgressBar(progress)
            }
        }
        val defaultUpdateModel = model.defaultUpdate
        // The link and its spacer appear only when the default update carries what's-new content.
        if (defaultUpdateModel?.feedItem?.whatsNew != null) {
            Spacer(Modifier.height(0.75.unit))
            WhatsNewInToolLink(model, EventSource.ToolTab)
        }
    }
}

/**
 * Treats an empty string like null, so a blank custom name falls back to the given default.
 */
private fun String?.ifNullOrEmpty(defaultValue: String): String =
    if (this.isNullOrEmpty()) defaultValue else this

/**
 * A tool matches when the search text fits its display name (custom name, else feed name), version
 * or build.
 */
private fun ApplicationManagerModelLocalEntryModel.matches(text: String): Boolean =
    valueMatches(settings?.customName.ifNullOrEmpty(feedItem.name), text)
            || valueMatches(feedItem.version, text)
            || valueMatches(feedItem.build, text)
