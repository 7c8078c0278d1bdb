package compose.views.tools.installed

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import compose.views.tools.ToolScreenFixture
import compose.views.tools.waitFor
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class OtherVersionsTest {
    /** Install a chosen older version (the same grid serves the available tool's overview). */
    @Test
    fun installAnotherVersion() = ToolScreenFixture().use { f ->
        runComposeUiTest {
            // f.remote gives the tool as the feed offers it, so OtherVersions lists every feed
            // build, the installed one included.
            setContent { f.Provide { OtherVersions(f.remote("alpha-ide")) } }
            // rows newest first: 2024.2 EAP, 2024.1.1, 2024.1; each row's version link, then its menu that installs its build
            onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button), useUnmergedTree = true)[6].performClick()
            // The menu names each build as name, version and build number; this picks 2024.1,
            // build 241.100.
            onNodeWithText("Alpha IDE 2024.1 (241.100)", useUnmergedTree = true).performClick()
            // Waits until the build is listed locally with no progress left, so the install has
            // finished and not merely started.
            waitFor { f.apps.state.value.local.any { it.feedItem.build == "241.100" && it.progress == null } }
        }
    }
}
