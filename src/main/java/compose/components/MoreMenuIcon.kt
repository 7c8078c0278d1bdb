/*
 * Holds one reusable composable lambda that draws the "more" icon. It passes an empty content
 * description and two size values to Icon.
 */
package compose.components

import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.unit
import jewel.icons.Icon as Icons
import jewel.icons.icon.more

private val contentDescription = ""

internal val moreMenuIcon: @Composable () -> Unit = {
    Icon(
        Icons.more,
        contentDescription,
        2.unit,
        MENU_IMAGE_BOX_SIZE
    )
}
