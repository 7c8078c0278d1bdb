package compose.views.tools.available

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import compose.views.tools.ToolScreenFixture
import compose.views.tools.available.components.ToolOverview
import compose.views.tools.waitFor
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ToolOverviewTest {
    /** The overview shows the tool's description, and its homepage link asks the desktop to open the tool's page. */
    @Test
    fun readOverviewAndOpenItsLink() = ToolScreenFixture().use { f ->
        runComposeUiTest {
            setContent { f.Provide { ToolOverview(f.remote("gamma-cloud")) } }
            onNodeWithText("Gamma Cloud, a stand-in online tool.", useUnmergedTree = true).assertExists()
            onNode(hasClickAction()).performClick()
            waitFor { f.opened == listOf("https://gamma.example/") }
        }
    }

    /** A downloadable tool's other-versions tab (the second, its title hidden) lists its builds. */
    @Test
    fun otherVersionsTabListsTheBuilds() = ToolScreenFixture().use { f ->
        runComposeUiTest {
            setContent { f.Provide { Overview(f.remote("alpha-ide")) } }
            onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange), useUnmergedTree = true).onChildAt(1)
                .assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
            listOf("242.50", "241.200", "241.100").forEach { onNodeWithText(it, useUnmergedTree = true).assertExists() }
        }
    }
}
