package compose.views.tools.installed

import androidx.compose.ui.test.*
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import compose.views.tools.ToolScreenFixture
import compose.views.tools.waitFor
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The release notes of Alpha IDE 2024.1.1, the update of the installed 2024.1 (WI jobs). */
@OptIn(ExperimentalTestApi::class)
class WhatsNewTest {
    /**
     * JUnit builds a new test object for each test, so every test starts from its own fixture with
     * 241.100 installed.
     */
    private val f = ToolScreenFixture().apply { install("alpha-ide", "241.100") }

    /**
     * The fixture is a field here rather than used in a use block, so it has to be closed after
     * each test.
     */
    @After
    fun stop() = f.close()

    /** Opens the screen as the footer's what's-new link does and shows it as the window's navigation does. */
    private fun ComposeUiTest.show() {
        val tool = f.local("alpha-ide")
        // The !! needs the installed build to have an update on offer; both tests expect it to be
        // 241.200.
        val screen = Screen.WhatsNewInInstalledTool(ApplicationManagerModelRemoteFeedItem.fromFeedItem(tool.defaultUpdate!!.feedItem),
            ApplicationIdAndChannel("alpha-ide", tool.channelId))
        // Navigating first puts the screen on the navigator's stack, so skipping can go back to
        // Main.
        f.navigator.navigate(screen)
        setContent { f.Provide { WhatsNew(screen.toolVersion, screen.applicationIdAndChannel) } }
    }

    /** The footer's buttons from the end: skip, update (the header's back button comes first). */
    private fun ComposeUiTest.footer(fromEnd: Int) = onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1 - fromEnd] }

    /** Update from the release notes. */
    @Test
    fun updateFromReleaseNotes() = runComposeUiTest {
        show()
        // footer(1) is the second clickable node from the end: with 4 nodes, index 4 - 1 - 1 = 2,
        // the update button.
        footer(1).performClick()
        // Both checks are needed: the build changes before the install's progress clears.
        waitFor { f.local("alpha-ide").feedItem.build == "241.200" && f.local("alpha-ide").progress == null }
    }

    /** Skip this update; the screen goes back to where it was opened from. */
    @Test
    fun skipFromReleaseNotes() = runComposeUiTest {
        show()
        footer(0).performClick()
        waitFor { f.local("alpha-ide").skippedUpdate?.feedItem?.build == "241.200" }
        waitFor { f.navigator.current.value == Screen.Main }
        // A skipped update is no longer the default one.
        assertEquals(null, f.local("alpha-ide").defaultUpdate)
    }
}
