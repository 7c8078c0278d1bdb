/*
 * Lays out a card with an optional icon on the left and a text column beside it, which holds the
 * name, an optional action on the right and the description below them. Optional links go
 * underneath the whole header row. The string overload wraps its text in SecondaryText and passes
 * it to the composable-description overload, which does all of the layout. When an icon is
 * present, the links row is indented by the icon slot width plus its gap so that it lines up with
 * the text column.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.components.decorations.SecondaryText

import jewel.unit

/**
 * Public so callers can size their icon content to fill the slot; it is also part of the links
 * indent.
 */
val CARD_ICON_SIZE = 6.unit
/**
 * Also added into the links indent, so changing it moves the links as well as the text column.
 */
private val ICON_END_INDENT = 2.unit
private val ACTION_START_INDENT = 1.unit

/**
 * Card Component with a plain text description.
 * The [icon] slot content size is [CARD_ICON_SIZE].
 */
@Composable
fun Card(
    name: String,
    description: String,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    links: (@Composable () -> Unit)? = null,
) {
    // Passing a lambda for description selects the other overload, so this call delegates to it
    // rather than recursing.
    Card(
        name = name,
        description = { SecondaryText(description) },
        modifier = modifier,
        icon = icon,
        action = action,
        links = links,
    )
}

/**
 * Card Component with a composable description.
 * The [icon] slot content size is [CARD_ICON_SIZE].
 */
@Composable
fun Card(
    name: String,
    description: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
    links: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The links are kept outside this row so that they sit below both the icon and the text.
        Row {
            // iconComponent
            icon?.let {
                // Padding comes before size, so the slot's full width is CARD_ICON_SIZE plus
                // ICON_END_INDENT, which matches the links indent computed below.
                Row(
                    modifier = Modifier
                        .padding(end = ICON_END_INDENT)
                        .size(CARD_ICON_SIZE)
                ) {
                    it()
                }
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Name and Action
                Row {
                    // [Name] ........................ [Action]
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            // minimum height of the name row
                            .heightIn(min = 3.unit),
                    ) {
                        // name
                        Text(
                            text = name,
                            modifier = Modifier.padding(top = 1.dp),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // Because the name row has weight(1f), the action is measured at its own width
                    // first and the name takes the remaining space, which pushes the action to the
                    // end.
                    action?.let {
                        Row(modifier = Modifier.padding(start = ACTION_START_INDENT)) {
                            it()
                        }
                    }
                }
                // Description
                Row(
                    modifier = Modifier.padding(top = 0.5.unit)
                ) {
                    description()
                }
            }
        }

        links?.let {
            // Use icon width to determine start indent
            val startPadding = if (icon == null) {
                // With no icon, the text column starts at the left edge, so the links need no
                // indent.
                0.unit
            } else {
                // For example, 6.unit + 2.unit gives 8.unit, the x position where the text column
                // begins.
                CARD_ICON_SIZE + ICON_END_INDENT
            }

            Row(
                modifier = Modifier
                    .padding(start = startPadding, top = 0.75.unit)
            ) {
                it()
            }
        }
    }
}
