/*
 * Stacks an installed tool's card, a divider, and its feed item's links, with an other-versions
 * link passed into the links block.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.OtherVersionsLink
import compose.components.ToolLinks
import components.layout.ViewDelimiter

@Composable
fun ToolAbout(tool: ApplicationManagerModelLocalEntryModel) {
    ToolCard(tool)
    ViewDelimiter()
    // The trailing lambda supplies extra content for ToolLinks.
    ToolLinks(tool.feedItem) {
        OtherVersionsLink(tool.feedItem.applicationType, tool.feedItem.name)
    }

}
