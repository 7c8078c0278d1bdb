package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.DEFAULT_TAB_HEIGHT
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

/**
 * Must be assigned before NoToolsMessage first composes; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
private lateinit var strings: Array<String>

@Composable
fun ChildTool(item: ToolOpenItem, model: ApplicationManagerModelLocalEntryModel) {
    // Composition locals can only be read during composition, so both managers are captured here
    // for use inside the click callback.
    val applicationManager: ApplicationManager = localApplicationManager.current
    val statisticsManager: StatisticsManager = localStatisticsManager.current
    // The launch event is recorded before the launch coroutine starts, so it is counted even if
    // launching later fails.
    Tool(item.feedItem.name, item.feedItem.iconUrl, padding = 3.unit, onOpen = {
        statisticsManager.event(
            Counters.UI.Tools,
            EventAction.Launch + EventGenerator.Mouse + EventType.ChildInstalled
        )
        GlobalScope.launch { launchChildTool(applicationManager, model, item) }
    })
}

@Composable
private fun NoToolsMessage() {
    val i18n: I18n = localI18n.current
    Column(
        Modifier.fillMaxSize().padding(bottom = DEFAULT_TAB_HEIGHT),
        Arrangement.Center, Alignment.CenterHorizontally
    ) {
        // Index 33 must be within the strings array; the looked-up value is passed through i18n.tr
        // for translation.
        Text(
            i18n.tr(strings[33]),
            style = MaterialTheme.typography.subtitle1
        )
    }
}
