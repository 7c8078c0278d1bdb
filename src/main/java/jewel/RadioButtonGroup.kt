/*
 * Renders a vertical group of radio options, each a clickable row holding a hand-drawn circular
 * radio and caller-supplied content, with an optional description line under it. RadioButtonGroup
 * maps each RadioItem to the private RadioButton, which wraps the public Canvas-based RadioButton.
 * Selection state is not stored here: the caller passes selectedValue in and receives the clicked
 * value through onCheckedChange.
 */
package jewel

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

import compose.jewel.Cursor
import compose.jewel.cursor

import unnamed.SECONDARY_TEXT_COLOR

/**
 * Sizes shared by the drawing code: a 16dp box with a 1dp ring, and a dot whose full diameter is
 * 8dp, animated in over 100 ms.
 */
private const val RadioAnimationDuration = 100
private val RadioButtonSize = 16.dp
private val RadioButtonDotSize = 8.dp
private val RadioStrokeWidth = 1.dp

/**
 * Builds a RadioItem whose content is a right-positioned text label. The same enabled flag goes to
 * both the label and the item, so the label's look stays in step with whether the row reacts to
 * clicks.
 */
fun <T> RadioItem(
    text: String,
    value: T,
    description: String? = null,
    descriptionColor: Color? = null,
    enabled: Boolean = true
): RadioItem<T> = RadioItem(
    value = value,
    description = description,
    content = {
        PositionedLabels.right(
            value = text,
            enabled = enabled
        )
    },
    descriptionColor = descriptionColor,
    enabled = enabled
)

/**
 * Clicking a row calls onCheckedChange with that item's value. This happens even if the row is
 * already selected, so callers that only care about changes must compare the value themselves.
 */
@Composable
fun <T> RadioButtonGroup(
    items: List<RadioItem<T>>,
    selectedValue: T?,
    modifier: Modifier = Modifier,
    onCheckedChange: (T) -> Unit
) {
    Column(
        modifier = modifier.selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An item is shown as selected when its value equals selectedValue. A null selectedValue
        // selects none unless an item's value is itself null. Items with equal values are all
        // selected together. Items without a descriptionColor fall back to SECONDARY_TEXT_COLOR.
        items.map { item ->
            RadioButton(
                value = item.value,
                description = item.description,
                descriptionColor = item.descriptionColor ?: SECONDARY_TEXT_COLOR.current(),
                selected = item.value == selectedValue,
                enabled = item.enabled,
                modifier = Modifier.padding(vertical = 0.25.unit),
                content = item.content,
                onClick = { onCheckedChange(it) }
            )
        }
    }
}

/**
 * The whole row is the selectable target, so clicking the label selects the option just as
 * clicking the circle does.
 */
@Composable
private fun <T> RadioButton(
    value: T,
    descriptionColor: Color,
    modifier: Modifier = Modifier,
    description: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: (T) -> Unit,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier.padding(bottom = 1.unit),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = modifier
                .selectable(
                    selected = selected,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = { onClick(value) }
                )
                .cursor(Cursor.Hand, enabled),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clearing the inner radio's semantics leaves the row as the only RadioButton node for
            // accessibility, so screen readers do not announce it twice. The circle keeps its own
            // click handler, which calls the same onClick(value).
            RadioButton(
                selected = selected,
                onClick = { onClick(value) },
                modifier = Modifier.clearAndSetSemantics {},
                enabled = enabled
            )
            content()
        }

        // The description row appears only when a description is given. It is indented by 3.unit
        // so it sits under the label rather than under the circle.
        description?.let {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer(Modifier.width(3.unit))

                // When disabled, descriptionColor is ignored and the ambient content color at
                // disabled alpha is used instead.
                val textColor = if (enabled) {
                    descriptionColor
                } else {
                    LocalContentColor.current.copy(alpha = ContentAlpha.disabled)
                }

                Text(
                    text = it,
                    color = textColor,
                    style = MaterialTheme.typography.body2
                )
            }
        }
    }
}

@Composable
fun RadioButton(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors = RadioButtonDefaults.colors(
        unselectedColor = Color(0xFFB8D1E5),
        selectedColor = MaterialTheme.colors.primary
    )
) {
    // The dot radius animates between 0 and 4dp, so selecting or deselecting grows or shrinks the
    // dot over 100 ms rather than switching it at once.
    val dotRadius by animateDpAsState(
        targetValue = if (selected) RadioButtonDotSize / 2 else 0.dp,
        animationSpec = tween(durationMillis = RadioAnimationDuration)
    )
    val radioColor by colors.radioColor(enabled = enabled, selected = selected)

    // wrapContentSize centers the canvas, and requiredSize then fixes it at exactly 16dp whatever
    // constraints the parent gives.
    Canvas(
        modifier
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = NoIndication,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick
            )
            .wrapContentSize(Alignment.Center)
            .requiredSize(RadioButtonSize)
    ) {
        // A stroke is drawn centered on its path, so the ring's radius is cut by half the stroke.
        // For example, 8dp minus 0.5dp gives 7.5dp, which puts the outer edge at exactly 8dp,
        // inside the canvas.
        val strokeWidth = RadioStrokeWidth.toPx()
        // Draw the radio button
        drawCircle(
            color = radioColor,
            radius = (RadioButtonSize / 2).toPx() - strokeWidth / 2,
            style = Stroke(strokeWidth)
        )
        // Drawing is skipped while the radius is zero. When fully selected, the dot's radius is
        // 4dp minus 0.5dp, giving 3.5dp.
        if (dotRadius > 0.dp) {
            drawCircle(
                color = radioColor,
                radius = dotRadius.toPx() - strokeWidth / 2,
                style = Fill
            )
        }
    }
}
