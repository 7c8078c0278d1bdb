/*
 * Draws a checkbox with a text label where the whole row toggles the value; the material box only
 * draws the mark, while the row handles clicks, checkbox semantics and a hand cursor when enabled.
 */
package jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import compose.jewel.Cursor
import compose.jewel.cursor

/**
 * The caller owns the state: checked is only read, and each toggle passes the new value to
 * onCheckedChange, which must update checked for the mark to change.
 */
@Composable
public fun Checkbox(
    text: String,
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    Row(
        modifier
            .toggleable(checked, enabled, Role.Checkbox, onCheckedChange)
            .cursor(Cursor.Hand, enabled),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The whole row carries the toggle semantics, so the inner box exposes none of its own.
        androidx.compose.material.Checkbox(
            checked,
            onCheckedChange,
            Modifier.clearAndSetSemantics { },
            enabled
        )
        // Keeps the label at least 3.unit tall and centers it vertically, while the outer row
        // aligns to the top.
        Row(Modifier.sizeIn(minHeight = 3.unit), verticalAlignment = Alignment.CenterVertically) {
            with(PositionedLabels) {
                // The label gets the same enabled flag as the box.
                right(text, enabled)
            }
        }
    }
}
