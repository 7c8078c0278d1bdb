/*
 * Renders a header's nodes with its text style and vertical padding scaled from the font size.
 */
package compose.jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import org.jsoup.nodes.Node

@Composable
internal fun HeaderContent(style: TextStyle, level: Int, list: List<Node>) {
    val fontSize = style.fontSize.value
    // getValue throws if the level has no entry in paddingRatios.
    val verticalPadding = Elements.verticalPaddings(fontSize, Elements.paddingRatios.getValue("$level"))
    Content(list, style, Modifier.padding(verticalPadding))
}
