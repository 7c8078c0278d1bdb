/*
 * Builds a titled, collapsible form section in two layers. The first overload keeps its own
 * expanded flag, flips it on each header click and passes it to the second. The second overload
 * holds no state and draws exactly what the caller's expanded flag says, through a
 * CollapsibleColumn.
 */
package compose.components.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.layout.CollapsibleColumn
import jewel.unit

/**
 * Default body padding for both overloads: 1 unit above the content and 2 below.
 */
val DefaultCollapsibleSectionPaddings = PaddingValues(top = 1.unit, bottom = 2.unit)

// Keeps its own saveable expanded state and reports mouse expansion through onExpand.
@Composable
fun CollapsibleSection(
    title: String,
    expanded: Boolean = false,
    contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
    accordionSwitchModifier: Modifier = Modifier,
    onExpand: (EventGenerator) -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // The expanded argument only seeds the first value. rememberSaveable keeps the stored flag, so
    // later changes to expanded are ignored, and the flag survives saved-state restore.
    var expandedState by rememberSaveable { mutableStateOf(expanded) }
    CollapsibleSection(
        title = title,
        expanded = expandedState,
        contentPadding = contentPadding,
        onHeaderClick = {
            expandedState = !expandedState
            if (expandedState) {
                // Runs after the flip and only when the section opens. Going from false to true
                // calls onExpand(EventGenerator.Mouse), and collapsing calls nothing.
                onExpand(EventGenerator.Mouse)
            }
        },
        accordionSwitchModifier = accordionSwitchModifier,
        content = content
    )
}

/**
 * Holds no state. The caller must change expanded from onHeaderClick, otherwise a click shows no
 * change.
 */
@Composable
fun CollapsibleSection(
    title: String,
    expanded: Boolean = false,
    contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
    onHeaderClick: () -> Unit,
    accordionSwitchModifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    val titleStyle = MaterialTheme.typography.subtitle1
    // Same style as titleStyle except for the semibold weight, which marks the section as open.
    val expandedTitleStyle = MaterialTheme.typography.subtitle1.copy(
        fontWeight = FontWeight.SemiBold
    )
    CollapsibleColumn(
        modifier = Modifier.padding(top = 3.unit),
        title = title,
        headerPaddingValues = PaddingValues(horizontal = 0.unit, vertical = 0.25.unit),
        titleContentStyle = if (expanded) expandedTitleStyle else titleStyle,
        expanded = expanded,
        accordionSwitchModifier = accordionSwitchModifier,
        onHeaderClick = onHeaderClick) {

        // Applies contentPadding around the caller's content inside the collapsible body.
        Column(
            modifier = Modifier.padding(contentPadding),
            content = content
        )
    }
}
