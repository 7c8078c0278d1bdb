/*
 * Renders a tool's web links as a wrapping row of icon links and records a statistics event when
 * one is clicked. ToolLinks uses the feed item's additional links or, when there are none, a
 * single homepage link, then appends any custom links and hands them all to ToolLinksList.
 * ToolLinksList measures the links in a subcompose layout and places them left to right, starting
 * a new row at the maximum width. ToolLink picks an icon by link type, while OtherVersionsLink
 * navigates inside the app. Link types and some labels are read by index from a 29-entry strings
 * table, and a separate routine builds such a table from encoded chunks.
 */
package compose.components

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.ValueData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProductOverview
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import jewel.icons.Icon
import jewel.icons.icon.blog
import jewel.icons.icon.documentation
import jewel.icons.icon.download
import jewel.icons.icon.feedback
import jewel.icons.icon.home
import jewel.icons.icon.issueTracker
import jewel.icons.icon.link
import jewel.icons.icon.slack
import jewel.icons.icon.twitter
import jewel.icons.icon.whatsNew
import jewel.icons.icon.youTube
import jewel.unit
import navigation.Screen
import navigation.LocalNavigator

/**
 * Positional lookup table: every type key and label in this file is read by index, so reordering
 * entries changes which icon or text is used.
 */
private val strings: Array<String> = Array(29) { "" }

/**
 * Keys are link type values; a type with no entry here gets the generic link icon in ToolLink.
 */
private val iconsByLinkType =
    mapOf(
        strings[12] to Icon.home,
        strings[14] to Icon.documentation,
        strings[26] to Icon.blog,
        strings[1] to Icon.slack,
        strings[13] to Icon.twitter,
        strings[11] to Icon.youTube,
        strings[25] to Icon.feedback,
        strings[28] to Icon.issueTracker,
        strings[5] to Icon.whatsNew,
        strings[8] to Icon.link)

private val ICON_SIZE = 2.unit
internal val LINK_PADDING = 1.5.unit

@Composable
fun ToolLinks(
    item: ApplicationManagerModelRemoteFeedItem,
    customLinks: (@Composable () -> Unit)? = null
) {
    val productOverviewData: ApplicationManagerModelProductOverview? = item.productOverview
    val statisticsManager = LocalStatisticsManager.current
    val ui = Counters.UI.ToolsOpenWebsite
    val eventData = EventAction.Open + EventGenerator.Mouse + EventData.Tool(item.applicationType)

    // The homepage link is only a fallback when there is no overview or its link list is empty, so
    // a tool with additional links shows no homepage link unless it is one of them.
    ToolLinksList(
        links = {
            if (productOverviewData == null || productOverviewData.additionalLinks.isEmpty()) {
                HomepageLink(name = item.name, url = item.homeUrl) {
                    statisticsManager.event(ui, eventData)
                }
            } else {
                productOverviewData.additionalLinks.map { link ->
                    ToolLink(link = link) {
                        // Unlike the homepage click, each additional link's event also carries the
                        // clicked URL.
                        statisticsManager.event(ui, eventData, ValueData.URL(link.link))
                    }
                }
            }

            customLinks?.invoke()
        })
}

@Composable
fun HomepageLink(name: String, url: String, onClick: () -> Unit = {}) {
    val i18n = LocalI18n.current
    // Builds a link on the fly whose type comes from the strings table and whose label is a
    // translated template filled with the tool name.
    ToolLink(
        ApplicationManagerModelAdditionalLink(strings[21], i18n.tr(strings[23], name), url),
        onClick = onClick)
}

@Composable
fun OtherVersionsLink(applicationType: String, toolName: String) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current

    // This link has no URL; its click opens the versions screen for the given tool instead of a
    // web page.
    Link(
        i18n.tr(strings[22]),
        leadingIcon = Icon.download,
        leadingIconSize = ICON_SIZE,
        onClick = {
          navigator.navigate(Screen.ToolVersions(applicationType, toolName))
        })
}

@Composable
fun ToolLink(link: ApplicationManagerModelAdditionalLink, external: Boolean = true, onClick: () -> Unit = {}) {
    // An explicitly external link to the tool's URL, with the icon chosen by type.
    Link(
        link.name,
        leadingIcon = if (iconsByLinkType.containsKey(link.type)) iconsByLinkType[link.type] else Icon.link,
        url = link.link,
        leadingIconSize = ICON_SIZE,
        external = external,
        onClick = onClick)
}

@Composable
fun ToolLinksList(modifier: Modifier = Modifier, links: @Composable () -> Unit) {
    Surface(modifier) {
        // Lays the links out in rows that wrap at the available width.
        val measurePolicy = remember<SubcomposeMeasureScope.(Constraints) -> MeasureResult>(links) {
            { constraints ->
                val spacing = LINK_PADDING.roundToPx()
                // Min constraints are cleared so each link takes its natural size rather than
                // being stretched to the parent's minimum.
                val placeables =
                    subcompose(Unit, links).map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
                val positions = ArrayList<IntOffset>(placeables.size)
                var x = 0
                var y = 0
                var rowHeight = 0
                var width = 0
                for (placeable in placeables) {
                    // The x > 0 check keeps a link wider than the whole row on the current empty
                    // row instead of wrapping before it. Example with spacing 10, maxWidth 100 and
                    // widths 40, 40, 30: the links go at x 0 and 50, and the third wraps because
                    // 100 + 30 > 100.
                    if (x > 0 && x + placeable.width > constraints.maxWidth) {
                        x = 0
                        y += rowHeight + spacing
                        rowHeight = 0
                    }
                    positions.add(IntOffset(x, y))
                    // Width is taken before the spacing is added, so trailing spacing never widens
                    // the layout.
                    width = maxOf(width, x + placeable.width)
                    x += placeable.width + spacing
                    rowHeight = maxOf(rowHeight, placeable.height)
                }
                // The height adds the last row's height to its top y; with one row it is just the
                // tallest link.
                layout(constraints.constrainWidth(width), constraints.constrainHeight(y + rowHeight)) {
                    placeables.forEachIndexed { index, placeable -> placeable.place(positions[index]) }
                }
            }
        }
        SubcomposeLayout(measurePolicy = measurePolicy)
    }
}

// Each block starts with a chunk of the given length; every following chunk is prefixed by its length.
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    // Both blocks share count, so their chunk totals together must fill all 29 slots before the
    // cast at the end.
    val table = arrayOfNulls<String>(29)
    var count = 0
    // Each triple is the encoded text, the length of its first chunk and its XOR key.
    for ((encoded, firstLength, key) in listOf(Triple("", 20, 74), Triple("", 28, 118))) {
        var index = -1
        var length = firstLength
        while (true) {
            // Index starts at -1, so this step lands on 0 for the first chunk and skips the length
            // character for later ones.
            index++
            table[count++] = decodeString(key, toChars(encoded.substring(index, index + length)))
            index += length
            if (index >= encoded.length) break
            length = encoded[index].code
        }
    }
    return table as Array<String>
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // Only one-character chunks get this extra XOR before the main decode.
        chars[0] = (chars[0].code xor 0x6f).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles through seven values by position, and each is combined with the block
        // key.
        val mask =
            when (index % 7) {
                0 -> 35
                1 -> 33
                2 -> 53
                3 -> 40
                4 -> 113
                5 -> 82
                else -> 111
            }
        // XOR undoes itself, so applying the same key and mask sequence again would restore the
        // input.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
