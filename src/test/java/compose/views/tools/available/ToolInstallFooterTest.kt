/*
 * Drives the install footer of an available tool, and the overview's tab-click handler, against a
 * ToolScreenFixture that `use` closes after each test.
 */
package compose.views.tools.available

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.POSITIONS
import compose.views.tools.ToolScreenFixture
import compose.views.tools.available.components.ToolInstallFooter
import compose.views.tools.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ToolInstallFooterTest {
    /** The overview's footer installs the tool's newest build and then hides its button. */
    @Test
    fun installFromOverviewFooter() = ToolScreenFixture().use { f ->
        runComposeUiTest {
            setContent { f.Provide { ToolInstallFooter(f.remote("alpha-ide")) } }
            onNode(hasClickAction()).performClick()
            // Waits on the manager's state rather than the UI. Build 241.200 is the build this
            // click must install.
            waitFor { f.apps.state.value.local.any { it.feedItem.build == "241.200" && it.progress == null } }
            // Composes again with a remote entry read from the updated state, because the first
            // content still holds the entry from before the install. With the build installed, no
            // clickable node may remain.
            f.apps.state.value.let { state -> setContent { f.Provide { ToolInstallFooter(state.remote.first { it.feedItem.applicationType == "alpha-ide" }) } } }
            onNode(hasClickAction()).assertDoesNotExist()
        }
    }

    /** The overview's tab handler selects the versions tab and back. */
    @Test
    fun switchOverviewTabs() = ToolScreenFixture().use { f ->
        val selected = mutableStateOf(POSITIONS.LEFT)
        // Called directly as a function, outside any composition. Each call must set selected to
        // the position passed in.
        val click = OverviewTabClick(f.stats, Counters.UI.AvailableTools, selected)
        click(POSITIONS.RIGHT, EventGenerator.Mouse)
        assertEquals(POSITIONS.RIGHT, selected.value)
        click(POSITIONS.LEFT, EventGenerator.Mouse)
        assertEquals(POSITIONS.LEFT, selected.value)
    }
}
