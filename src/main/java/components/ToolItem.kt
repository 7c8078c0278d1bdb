/*
 * Holds one tool entry's key, its enter callback, and content composed with a hover flag.
 */
package components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

data class ToolItem(
    val key: ApplicationIdAndChannel,
    val onEnter: () -> Unit,
    val content: @Composable (hover: Boolean) -> Unit
)
