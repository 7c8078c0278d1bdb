package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localSnackbarManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import compose.components.Link
import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication
import jewel.Dropdown
import jewel.DropdownItem
import unnamed.APP_HORIZONTAL_PADDING

private var flowKeys: IntArray? = null
private lateinit var stringTable: Array<String>

// Lookup strings used by the link row and by the dropdown menu of an online tool.
private lateinit var linkStrings: Array<String>
private lateinit var menuStrings: Array<String>

@Composable
fun OnlineTool(entry: ApplicationManagerModelLocalEntryModel) {
    val applicationManager = localApplicationManager.current
    val urlHandler = localOsIntegration.current
    val snackbarManager = localSnackbarManager.current
    val i18n = localI18n.current
    val statisticsManager = localStatisticsManager.current

    Tool(
        name = entry.feedItem.name,
        iconUrl = entry.feedItem.iconUrl,
        vendor = entry.feedItem.vendor,
        onClick = {
            statisticsManager.event(
                Counters.UI.Tools,
                EventAction.Launch + EventGenerator.Mouse + EventType.Online
            )
            urlHandler.openUrl(entry.feedItem.homeUrl)
        },
        content = {
            Row (
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Link(
                    text = i18n.tr(linkStrings[0]),
                    url = entry.feedItem.homeUrl,
                    style = MaterialTheme.typography.body2
                )
            }
        },
        extra = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val items = listOf(
                    DropdownItem(
                        label = i18n.tr(menuStrings[0]),
                        id = menuStrings[6],
                    )
                )
                val onSelect = { item: DropdownItem ->
                    when (item.id) {
                        menuStrings[6] ->  {
                            statisticsManager.event(
                                Counters.UI.More,
                                EventAction.Remove + EventGenerator.Mouse + EventType.Online
                            )
                            Unit
                        }

                        else -> { }
                    }
                }

                val indication = MoreIconHoverIndication()
                Dropdown(
                    items = items,
                    onSelect = onSelect,
                    onDismiss = {
                        statisticsManager.event(Counters.UI.Dismiss,
                            EventAction.Close + EventGenerator.Contextual + EventType.Element
                        )

                    },
                    onOpen = {
                        statisticsManager.event(Counters.UI.More,
                            EventAction.Launch + EventGenerator.Mouse + EventType.Element
                        )
                    },
                    indication = indication
                ) {
                    MoreIcon(
                        tint = AppTheme.viewColors.iconData.normal,
                        hoorTint = AppTheme.viewColors.iconData.focused,
                    )
                }
            }
        }
    )
}
