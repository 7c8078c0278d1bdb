package compose.views.tools.available

import androidx.compose.ui.test.*
import compose.views.tools.ToolScreenFixture
import compose.views.tools.available.components.ToolOverview
import compose.views.tools.waitFor
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ToolOverviewTest {
    /** AV4: the overview shows the tool's description, and its homepage link asks the desktop to open the tool's page. */
    @Test
    fun readOverviewAndOpenItsLink() = ToolScreenFixture().use { f ->
        runComposeUiTest {
            setContent { f.Provide { ToolOverview(f.remote("gamma-cloud")) } }
            onNodeWithText("Gamma Cloud, a stand-in online tool.", useUnmergedTree = true).assertExists()
            onNode(hasClickAction()).performClick()
            waitFor { f.opened == listOf("https://gamma.example/") }
        }
    }
}
