package compose.views

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.ToolAndItem
import compose.views.tools.ToolScreenFixture
import compose.views.tools.waitFor
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The licence agreement screen's controls (LA jobs) as the screen joins them, on the agreement the tools manager asks
 * for when Beta IDE is installed and the window opens the screen (its HTML view cannot show while its tag name is hidden).
 */
class LicenseAgreementTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own fixture, closed in stop.
     */
    private val f = ToolScreenFixture()
    private var asked: ToolAndItem? = null

    init {
        // Registered before the install, so the install's request for the agreement reaches it,
        // records the item and opens the screen.
        f.apps.askToAcceptLicenseAgreement { item -> asked = item; f.navigator.navigate(Screen.LicenseAgreement(item)) }
        runBlocking { f.apps.installApplication("beta-ide", "241.20") }
    }

    @After
    fun stop() = f.close()

    @Test
    fun tickAgree() {
        val agreed = mutableStateOf(false)
        AgreeToggleHandler(agreed)(true)
        assertTrue(agreed.value)
    }

    @Test
    fun acceptAndInstall() {
        // Set by the install in init; the test relies on the handler having run before
        // installApplication returned.
        val item = asked!!
        assertTrue(f.navigator.current.value is Screen.LicenseAgreement)
        // Accepting returns to Main at once; the install finishes later, hence the wait.
        AcceptAndInstallAction(item.item.licenseAgreement, f.navigator, f.apps, item)()
        assertEquals(Screen.Main, f.navigator.current.value)
        // A null progress marks the install of that build as finished.
        waitFor { f.apps.state.value.local.any { it.feedItem.build == "241.20" && it.progress == null } }
        // once accepted, the other build installs without asking again
        asked = null
        runBlocking { f.apps.installApplication("beta-ide", "233.10") }
        waitFor { f.apps.state.value.local.any { it.feedItem.build == "233.10" && it.progress == null } }
        assertEquals(null, asked)
    }

    @Test
    fun declineInstallsNothing() {
        NavigateBackAction(f.navigator)()
        assertEquals(Screen.Main, f.navigator.current.value)
        // No event marks that nothing happened; this gives a started install 500 ms to show up
        // before its absence is checked.
        Thread.sleep(500)
        assertFalse(f.apps.state.value.local.any { it.feedItem.applicationType == "beta-ide" })
    }
}
