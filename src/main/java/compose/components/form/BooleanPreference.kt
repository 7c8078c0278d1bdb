/*
 * Renders a settings row where a toggle and its clickable label both flip one boolean, placed
 * inside a Field with an optional description beneath. The String overload turns its text into a
 * DescriptionEntry slot and delegates to the slot overload, which indents that slot in a column.
 * The value is hoisted, so the caller must store what onValueChange reports and pass it back as
 * value.
 */
package compose.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.Cursor
import compose.jewel.cursor
import jewel.Label
import jewel.Toggle
import jewel.unit

@Composable
public fun BooleanPreference(
    text: String,
    value: Boolean,
    onValueChange: (Boolean) -> Unit,
    paddings: PaddingValues = defaultFieldPaddings,
    description: String,
) {
    // Delegating keeps a single layout for both overloads.
    BooleanPreference(
        text = text,
        value = value,
        onValueChange = onValueChange,
        paddings = paddings,
    ) {
        DescriptionEntry(description)
    }
}

@Composable
public fun BooleanPreference(
    text: String,
    value: Boolean,
    onValueChange: (Boolean) -> Unit,
    paddings: PaddingValues = defaultFieldPaddings,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    Field(
        paddings = paddings,
        description = description?.let {
            {
                Column(
                    Modifier.padding(start = 4.unit),
                    Arrangement.Top,
                    Alignment.Start,
                ) {
                    description()
                }
            }
        },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Toggle(value, onValueChange, Modifier.padding(end = 1.unit))
            Label(
                text,
                modifier = Modifier
                    .clickable(onClick = remember(onValueChange, value) { { onValueChange(!value) } })
                    .cursor(Cursor.Hand),
            )
        }
    }
}
