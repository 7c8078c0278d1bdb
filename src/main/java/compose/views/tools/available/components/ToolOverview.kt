/*
 * Renders a tool's overview as a full-size column: a description, then a divider and the tool's
 * links, all taken from the same feed item.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

import components.layout.ViewDelimiter

import compose.components.ToolLinks
import compose.jewel.SimpleHtmlView

@Composable
fun ToolOverview(
	model: ApplicationManagerModelRemoteEntryModel,
	modifier: Modifier = Modifier
) {
	Column(
		modifier = modifier.fillMaxSize(),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		val productOverview = model.feedItem.productOverview
		// The HTML overview is used only when it is present and non-empty; otherwise the plain
		// description text is shown, so a blank HTML string also falls back.
		if (productOverview != null && productOverview.htmlDescription.isNotEmpty()) {
			SimpleHtmlView(productOverview.htmlDescription)
		} else {
			Text(model.feedItem.description)
		}

		ViewDelimiter()
		ToolLinks(model.feedItem)
	}
}
