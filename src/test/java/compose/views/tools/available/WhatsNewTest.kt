/*
 * Shows the versions grid until the navigator moves to WhatsNewInAvailableTool, then shows that
 * version's release notes. Clicking a version row therefore switches the content without another
 * setContent, and the install started from the release notes is confirmed from the manager's
 * state.
 */
package compose.views.tools.available

import androidx.compose.ui.test.*
import compose.components.ToolVersionsGrid
import compose.views.tools.ToolScreenFixture
import compose.views.tools.waitFor
import navigation.Screen
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class WhatsNewTest {
    /** A version's row in the versions grid opens its release notes, whose Install installs that version. */
    @Test
    fun versionRowOpensItsReleaseNotesWhichInstallIt() = ToolScreenFixture().use { f ->
        runComposeUiTest {
            setContent {
                f.Provide {
                    // Picks the content from the navigator's current screen, as read during
                    // composition.
                    when (val screen = f.navigator.current.value) {
                        is Screen.WhatsNewInAvailableTool -> WhatsNew(screen.toolVersion, screen.applicationId)
                        else -> ToolVersionsGrid(f.remote("alpha-ide"))
                    }
                }
            }
            onNodeWithText("2024.1", useUnmergedTree = true).performClick()
            onNodeWithText("build 241.100", substring = true, useUnmergedTree = true).assertExists()
            // The last clickable node is taken as Install. Its effect is checked as build 241.100
            // installed with no progress left.
            onAllNodes(hasClickAction()).onLast().performClick()
            waitFor { f.apps.state.value.local.any { it.feedItem.build == "241.100" && it.progress == null } }
        }
    }
}
