package compose.components.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import compose.components.ColumnHeader
import jewel.unit

/**
 * A composable function that displays a column with a customizable header and collapsible content
 * @param title the title of the column
 * @param onHeaderClick the callback function to handle header click events
 * @param modifier optional modifier to apply to the column
 * @param headerPaddingValues optional padding values for the header
 * @param titleContentStyle the text style for the header title
 * @param enabled whether the header is enabled or disabled
 * @param expanded whether the content is expanded or collapsed
 * @param accordionSwitchModifier optional modifier to apply to the accordion switch
 * @param customContent optional custom composable for header
 * @param collapsedContent optional composable function to display the collapsed content
 * @param expandedContent the composable function to display the expanded content
 */
@Composable
fun CollapsibleColumn(
    title: String,
    onHeaderClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerPaddingValues: PaddingValues = PaddingValues(
        horizontal = 0.unit,
        vertical = 1.unit
    ),
    titleContentStyle: TextStyle = MaterialTheme.typography.subtitle2,
    enabled: Boolean = true,
    expanded: Boolean = true,
    accordionSwitchModifier: Modifier = Modifier,
    customContent: (@Composable () -> Unit)? = null,
    collapsedContent: (@Composable ColumnScope.() -> Unit)? = null,
    expandedContent: @Composable ColumnScope.() -> Unit
) {
    CollapsibleColumn(
        titleContent = { Text(title) },
        onHeaderClick = onHeaderClick,
        modifier = modifier,
        headerPaddingValues = headerPaddingValues,
        titleContentStyle = titleContentStyle,
        enabled = enabled,
        expanded = expanded,
        accordionSwitchModifier = accordionSwitchModifier,
        customContent = customContent,
        collapsedContent = collapsedContent,
        expandedContent = expandedContent
    )
}

/**
 * A composable function that displays a column with a customizable header and collapsible content
 * @param titleContent the title of the column
 * @param onHeaderClick the callback function to handle header click events
 * @param modifier optional modifier to apply to the column
 * @param headerPaddingValues optional padding values for the header
 * @param titleContentStyle the text style for the header title
 * @param enabled whether the header is enabled or disabled
 * @param expanded whether the content is expanded or collapsed
 * @param accordionSwitchModifier optional modifier to apply to the accordion switch
 * @param customContent optional custom composable for header
 * @param collapsedContent optional composable function to display the collapsed content
 * @param expandedContent the composable function to display the expanded content
 */
@Composable
fun CollapsibleColumn(
    titleContent: @Composable () -> Unit,
    onHeaderClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerPaddingValues: PaddingValues = PaddingValues(
        horizontal = 0.unit,
        vertical = 1.unit
    ),
    titleContentStyle: TextStyle = MaterialTheme.typography.subtitle2,
    enabled: Boolean = true,
    expanded: Boolean = true,
    accordionSwitchModifier: Modifier = Modifier,
    customContent: (@Composable () -> Unit)? = null,
    collapsedContent: (@Composable ColumnScope.() -> Unit)? = null,
    expandedContent: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = modifier) {
        ColumnHeader(
            titleStyle = titleContentStyle,
            clickable = enabled,
            expanded = expanded,
            paddingValues = headerPaddingValues,
            onClick = onHeaderClick,
            customContent = customContent,
            titleContent = titleContent
        )
        Column {
            AccordionSwitch(
                modifier = accordionSwitchModifier,
                expanded = expanded,
                // no collapsed slot at all when there is no collapsed content
                collapsedContent = if (collapsedContent != null) {
                    {
                        Column {
                            collapsedContent(this)
                        }
                    }
                } else null,
                expandedContent = {
                    Column {
                        expandedContent.invoke(this@Column)
                    }
                }
            )
        }
    }
}
