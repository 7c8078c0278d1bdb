package compose.jewel

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An item for a toggle button.
 *
 * @property value The value of the item.
 * @property text The text of the item.
 * @property icon The icon of the item, or null if it has none.
 */
public data class ToggleButtonItem<out T>(
    val value: T,
    val text: String,
    val icon: ImageVector? = null,
)
