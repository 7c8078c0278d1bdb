/*
 * Acts as a click handler that opens the link under a clicked point through the OS integration
 * manager, reading positions from the shared layout state.
 */
package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.OSIntegrationManager

class ContentLinkClick(
    val layoutResult: MutableState<TextLayoutResult?>,
    val text: AnnotatedString,
    val linkHandler: OSIntegrationManager
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // When the lookup returns null, no URL is opened and the click is ignored.
        getLinkAnnotationAtOffset(layoutResult, text, offset)?.let {
            linkHandler.openUrl(it.item)
        }
    }
}
