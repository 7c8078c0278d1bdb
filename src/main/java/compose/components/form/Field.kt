/*
 * Lays out one form field in Compose: an optional label on top, a row holding the input with
 * optional leading and trailing actions, and an optional description below. The string-description
 * overload wraps its text in DescriptionEntry and passes it to the slot-based Field. The
 * slot-based Field splits the given paddings. Top and bottom go on the outer Column once, and
 * start and end are passed to each part. A hover flag, driven by pointer enter and exit, lets
 * FadeInOut show the leading action only while the pointer is over the field.
 */
package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalLayoutDirection

import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText

import jewel.Label
import jewel.unit

import unnamed.APP_HORIZONTAL_PADDING

/**
 * The vertical part is applied once around the whole field, and the horizontal part insets the
 * label, control and description.
 */
val defaultFieldPaddings = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit)
/**
 * LabelEntry puts this gap below the label and DescriptionEntry puts it above the description, so
 * both are spaced from the control row.
 */
val ENTRY_VERTICAL_PADDING = 0.75.unit

@Composable
fun Field(
    description: String,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = defaultFieldPaddings,
    label: String? = null,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    input: @Composable (RowScope.() -> Unit)
) {
    Field(
        modifier = modifier,
        paddings = paddings,
        label = label,
        leadingAction = leadingAction,
        trailingAction = trailingAction,

        description = {
            DescriptionEntry(description)
        },
        input = input
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Field(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = defaultFieldPaddings,
    label: String? = null,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    description: @Composable (ColumnScope.() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit

) {
    // Hover over the field controls whether the leading action is shown
    val hover = remember { mutableStateOf(false) }
    // Only top and bottom are taken here; start and end are resolved inside the Column, where the
    // layout direction is read.
    val topDp = paddings.calculateTopPadding()
    val bottomDp = paddings.calculateBottomPadding()
    // The pointer filter is attached only when a leading action exists; otherwise hover stays
    // false. Both handlers return true, marking the event consumed.
    Column(modifier = modifier
        .padding(top = topDp, bottom = bottomDp)
        .let { if (leadingAction == null) it else it.pointerMoveFilter(onExit = { hover.value = false; true }, onEnter = {  hover.value = true; true }) }
    ) {
        // These are resolved against the current layout direction, so in right-to-left layouts
        // start is still the leading edge.
        val startDp = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endDp = paddings.calculateEndPadding(LocalLayoutDirection.current)
        if(label != null) FieldLabel(label = label, paddings = PaddingValues(
            start = startDp,
            end = endDp
        ))
        FieldControl(paddings = PaddingValues(
            start = startDp,
            end = endDp
        ), leadingActionVisible = hover.value, leadingAction = leadingAction, trailingAction = trailingAction, input = input)
        // The description keeps the start inset so it lines up with the label, but its end is a
        // fixed 8 units instead of the field's end padding.
        if(description != null) FieldDescription(paddings = PaddingValues(
            start = startDp,
            end = 8.unit
        ), description)
    }
}

@Composable
private fun FieldLabel(label: String, paddings: PaddingValues){
    Column(modifier = Modifier.padding(paddingValues = paddings)) {
        LabelEntry { Label(text = label) }
    }
}

@Composable
private fun FieldControl(paddings: PaddingValues, leadingActionVisible: Boolean = false, leadingAction: @Composable (() -> Unit)? = null, trailingAction: @Composable (() -> Unit)? = null, input: @Composable RowScope.() -> Unit){
    Row(verticalAlignment = Alignment.CenterVertically){
        val startDp = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endDp = paddings.calculateEndPadding(LocalLayoutDirection.current)
        // The leading action gets a box exactly as wide as the start padding, and the input row
        // below then drops its own start padding. The input therefore begins at the same place
        // whether or not the action exists.
        if(leadingAction != null) Row(modifier = Modifier.width(startDp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top){
                FadeInOut(leadingActionVisible) { leadingAction() }
        }
        // The end padding moves with the trailing action. Without one, the input row ends with the
        // field's end padding. With one, the input row keeps only 3 units and the trailing row
        // carries the end padding.
        Row(modifier = Modifier.padding(start = if(leadingAction == null) startDp else 0.unit, end = if(trailingAction == null) endDp else 3.unit), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            input()
        }
        if(trailingAction != null) Row(modifier = Modifier.padding(end = endDp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) { trailingAction() }
    }
}

@Composable
private fun FieldDescription(paddings: PaddingValues, description: @Composable (ColumnScope.() -> Unit)){
    Column(modifier = Modifier.padding(paddingValues = paddings)) {
        description()
    }
}

/**
 * Shared by LabelEntry and DescriptionEntry; default paddings add no space.
 */
@Composable
private fun FieldEntry(paddings: PaddingValues = PaddingValues(), content: @Composable RowScope.() -> Unit){
    Row(
        modifier = Modifier.padding(paddings),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        content()
    }
}

@Composable
fun LabelEntry(content: @Composable (RowScope.() -> Unit)){
    FieldEntry(PaddingValues(bottom = ENTRY_VERTICAL_PADDING), content)
}

@Composable
fun DescriptionEntry(content: @Composable (RowScope.() -> Unit)){
    FieldEntry(PaddingValues(top = ENTRY_VERTICAL_PADDING), content)
}

@Composable
fun DescriptionEntry(text: String){
    DescriptionEntry { SecondaryText(text) }
}
