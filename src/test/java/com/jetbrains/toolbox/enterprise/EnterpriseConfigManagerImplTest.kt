/*
 * Checks that EnterpriseConfigManagerImpl proposes the signed config served under /enterprise only
 * while it is unaccepted, and that a body whose text was changed after signing is neither proposed
 * nor accepted. Each manager gets settings pointing at the local server and an application manager
 * that records refresh requests instead of running them, so tests can assert that accepting asks
 * for exactly one CONFIG_CHANGED refresh. proposals() collects whatever proposeConfig hands over
 * during a fixed 1.5 second wait.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

class EnterpriseConfigManagerImplTest {
    private val server = standin.start(0)
    private val url = "http://127.0.0.1:${server.address.port}"
    private val dir = Files.createTempDirectory("enterprise").toFile()
    private val refreshes = CopyOnWriteArrayList<ModelUpdateReason>()

    @After
    fun stop() = server.stop(0)

    /**
     * Rewrites settings.json before building the manager; path chooses which server context serves
     * the config.
     */
    private fun manager(path: String): EnterpriseConfigManagerImpl {
        File(dir, "settings.json").writeText("""{"enterpriseConfigUrl":"$url/$path","toolsFeedUrl":"$url/tools"}""")
        val settings = SettingsManagerImpl(dir)
        // Delegates to a real ApplicationManagerImpl except the refresh request, which only lands
        // in refreshes.
        val apps = object : ApplicationManager by ApplicationManagerImpl(settings, OSIntegrationManagerImpl(dir), dir) {
            override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) { refreshes += reason }
        }
        return EnterpriseConfigManagerImpl(settings, apps, dir)
    }

    private suspend fun EnterpriseConfigManagerImpl.proposals(): List<SignedEnterpriseConfig> {
        val proposed = CopyOnWriteArrayList<SignedEnterpriseConfig>()
        proposeConfig { proposed += it }
        // A fixed wait rather than a condition, because the tests must also see that nothing is
        // proposed.
        delay(1500)
        return proposed
    }

    @Test
    fun proposesTheSignedConfigUntilAcceptedAndAcceptingRefreshesTheTools() = runBlocking {
        val manager = manager("enterprise")
        val config = manager.proposals().single()
        assertEquals("Example Organization", config.config.company)
        manager.acceptConfig(config)
        assertEquals(listOf(ModelUpdateReason.CONFIG_CHANGED), refreshes)
        // Once accepted, the same config is no longer proposed.
        assertTrue(manager.proposals().isEmpty())
    }

    @Test
    fun aConfigWhoseSignatureDoesNotVerifyIsNotProposedNorAccepted() = runBlocking {
        // Fetches the genuine signed body, reused below with the company name replaced, so the
        // signature no longer matches its text.
        val signed = URI("$url/enterprise/config").toURL().readText()
        server.createContext("/forged/config") { exchange ->
            val body = signed.replace("Example Organization", "Forged Organization").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        val manager = manager("forged")
        assertTrue(manager.proposals().isEmpty())
        val payload = """{"company":"Forged Organization","companyLogoURL":""}"""
        // A hand-built config whose signature does not verify; accepting it must neither write
        // enterprise.json nor request a refresh.
        manager.acceptConfig(SignedEnterpriseConfig(EnterpriseConfig("Forged Organization", ""), payload, "AAAA"))
        assertFalse(File(dir, "enterprise.json").exists())
        assertTrue(refreshes.isEmpty())
    }
}
