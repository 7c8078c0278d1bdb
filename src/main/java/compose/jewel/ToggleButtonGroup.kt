/*
 * Draws a group of outlined buttons, one per item, and gives the secondary theme colors to the
 * button whose value equals selected. A click only reports that item's value through onChange. The
 * look changes once the caller passes the new value back as selected. Each button shows the item
 * text, with its icon in front when the item has one.
 */
package compose.jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jewel.buttonPaddingValues
import jewel.unit

@Composable
fun <T> ToggleButtonGroup(selected: T, values: List<ToggleButtonItem<T>>, onChange: (T) -> Unit) {
    // Both color sets are built once per composition and shared by every button, so each item only
    // chooses between them.
    val selectedButtonColors = ButtonDefaults.outlinedButtonColors(
        backgroundColor = MaterialTheme.colors.secondary,
        contentColor = MaterialTheme.colors.onSecondary
    )
    val unselectedButtonColors = ButtonDefaults.outlinedButtonColors(
        contentColor = LocalContentColor.current
    )
    // The buttons are emitted straight into the caller's layout with no wrapping container, so the
    // caller's layout decides how they are arranged. An empty list draws nothing.
    values.forEachIndexed { index, item ->
        // Only the outer ends of the group keep rounded corners
        val buttonShape = when {
            index == 0 -> MaterialTheme.shapes.small.copy(topEnd = ZeroCornerSize, bottomEnd = ZeroCornerSize)
            index == values.size - 1 -> MaterialTheme.shapes.small.copy(
                topStart = ZeroCornerSize,
                bottomStart = ZeroCornerSize
            )
            else -> RoundedCornerShape(0.dp)
        }
        val buttonModifier = Modifier.heightIn(min = 3.unit).cursor(Cursor.Hand)
        // The match uses equals, so several items with equal values would all show as selected at
        // once.
        val buttonColors = if (selected == item.value) selectedButtonColors else unselectedButtonColors
        OutlinedButton(
            modifier = buttonModifier,
            shape = buttonShape,
            colors = buttonColors,
            contentPadding = buttonPaddingValues,
            onClick = { onChange(item.value) }
        ) {
            ToggleButtonContent(item)
        }
    }
}

@Composable
private fun <T> RowScope.ToggleButtonContent(item: ToggleButtonItem<T>) {
    // With an icon, a nested Row keeps the icon and text vertically centered side by side. Without
    // one, only the text is shown.
    item.icon?.let { icon ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(
                imageVector = icon,
                contentDescription = "",
                modifier = Modifier.size(2.5.unit).padding(end = 0.5.unit)
            )
            Text(item.text, style = MaterialTheme.typography.body2)
        }
    } ?: run {
        Text(item.text, style = MaterialTheme.typography.body2)
    }
}
