/*
 * Drives the install-proposal and enterprise-config-proposal screens against a local server whose
 * port the window fixture is given. Each test first collects what the managers propose. It then
 * navigates to a previous screen and then to the proposal, so that declining can be seen to return
 * there. The content composes only the proposal screen the navigator currently shows.
 */
package compose.views

import androidx.compose.ui.test.*
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.WindowFixture
import com.jetbrains.toolbox.enterprise.SignedEnterpriseConfig
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@OptIn(ExperimentalTestApi::class)
class ProposalScreensTest {
    private val server = standin.start(0)
    private val f = WindowFixture(server.address.port)

    @After
    fun stop() = server.stop(0)

    @Test
    fun proposeInstallInstallsOrGoesBack() = runComposeUiTest {
        val items = CopyOnWriteArrayList<RemoteFeedItem>()
        f.window.feedjetManager.proposeInstallItem { items += it }
        // Waits for two proposed items and a non-empty remote feed: the second item is shown and
        // declined first, then the first is installed.
        waitUntil(timeoutMillis = 5000) { items.size == 2 && f.apps.state.value.remote.isNotEmpty() }
        val previous = Screen.WhatsNewInApp(com.jetbrains.toolbox.UpdateInfo("1", "1", "previous"))
        f.navigator.navigate(previous)
        f.navigator.navigate(Screen.ProposeInstall(items[1]))
        // The content reads navigator.current, so each navigate recomposes it; when the cast
        // fails, nothing is shown.
        setContent { f.Provide { (f.navigator.current.value as? Screen.ProposeInstall)?.let { ProposeInstall(it.feedItem) } } }
        onAllNodes(hasClickAction())[1].performClick() // Not now
        assertEquals(previous, f.navigator.current.value)
        f.navigator.navigate(Screen.ProposeInstall(items[0]))
        onAllNodes(hasClickAction())[0].performClick() // Install
        assertEquals(Screen.Main, f.navigator.current.value)
        // Installation finishes asynchronously: waits until some local app has the installed
        // item's application type.
        waitUntil(timeoutMillis = 10000) { f.apps.state.value.local.any { it.feedItem.applicationType == items[0].applicationType } }
    }

    @Test
    fun proposeEnterpriseConfigAcceptsOrDeclines() = runComposeUiTest {
        val configs = CopyOnWriteArrayList<SignedEnterpriseConfig>()
        f.window.configManager.proposeConfig { configs += it }
        waitUntil(timeoutMillis = 5000) { configs.isNotEmpty() }
        val previous = Screen.WhatsNewInApp(com.jetbrains.toolbox.UpdateInfo("1", "1", "previous"))
        f.navigator.navigate(previous)
        f.navigator.navigate(Screen.ProposeEnterpriseConfig(configs[0]))
        setContent { f.Provide { (f.navigator.current.value as? Screen.ProposeEnterpriseConfig)?.let { ProposeEnterpriseConfig(it.signedConfig) } } }
        onAllNodes(hasClickAction())[1].performClick() // Decline
        assertEquals(previous, f.navigator.current.value)
        // Declining writes no enterprise.json into the fixture's directory.
        assertEquals(false, File(f.dir, "enterprise.json").exists())
        f.navigator.navigate(Screen.ProposeEnterpriseConfig(configs[0]))
        onAllNodes(hasClickAction())[0].performClick() // Accept
        // Unlike Install, accepting returns to the previous screen, and the config file appears
        // only some time after the click.
        assertEquals(previous, f.navigator.current.value)
        waitUntil(timeoutMillis = 5000) { File(f.dir, "enterprise.json").exists() }
    }
}
