/*
 * Tests the JetBrains account provider of AccountManagerImpl against an account service served
 * locally under /account. The test plays the browser: login() suspends after asking the OS
 * integration to open a page, the overridden openUrl records that URL, and signIn reads the
 * session from it and posts a registration form that lets login() finish. Accounts are saved in
 * the shared temp dir, so a fresh AccountManagerImpl on it shows what survives a restart,
 * including an account whose token the service has dropped.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

class AccountManagerImplTest {
    private val server = standin.start(0)
    private val url = "http://127.0.0.1:${server.address.port}/account"
    private val dir = Files.createTempDirectory("accounts").toFile()
        .also { File(it, "settings.json").writeText("""{"accountServiceUrl":"$url"}""") }
    private val opened = CopyOnWriteArrayList<String>()
    private val settings = SettingsManagerImpl(dir)
    private val os = object : OSIntegrationManager by OSIntegrationManagerImpl(dir) {
        // Records each URL instead of opening a browser; signIn reads and removes entries from
        // this list while login() is still running.
        override fun openUrl(url: String) { opened += url }
    }
    private val client = HttpClient.newHttpClient()

    @After
    fun stop() = server.stop(0)

    /**
     * Sends a form-encoded POST and returns the response, so callers can check its status code.
     */
    private fun post(path: String, body: String) = client.send(HttpRequest.newBuilder(URI(path))
        .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
        HttpResponse.BodyHandlers.ofString())

    /** Signs in as [email], playing the browser on the page login() opened. */
    private suspend fun JetBrainsAccountProvider.signIn(email: String) = kotlinx.coroutines.coroutineScope {
        val login = async { login() }
        while (opened.isEmpty()) delay(20)
        // Keeps everything after the first "session=", e.g. ".../login?session=abc" gives "abc";
        // the URL is removed so the next sign-in waits for its own page.
        val session = opened.removeAt(0).substringAfter("session=")
        assertEquals(200, post("$url/register", "session=$session&name=N&email=$email&password=pw").statusCode())
        login.await()
    }

    @Test
    fun loginSwitchLogoutAndTheWebPages() = runBlocking {
        val manager = AccountManagerImpl(settings, os, dir)
        val jba = manager.providers.filterIsInstance<JetBrainsAccountProvider>().single()
        // A nanoTime suffix keeps the two sign-ins' emails distinct.
        jba.signIn("a-${System.nanoTime()}@x")
        jba.signIn("b-${System.nanoTime()}@x")
        // a and b are taken as the first two listed accounts; the next assert expects the later
        // sign-in to be primary.
        val (a, b) = manager.accounts.value
        assertEquals(b, jba.primaryAccount.value)
        jba.switchAccount(a)
        assertEquals(a, jba.primaryAccount.value)
        jba.showManageAccountPage()
        // The sign-ins consumed their URLs, so the manage-account page must be the only one
        // opened, and the server must answer it with 200.
        assertEquals(200, client.send(HttpRequest.newBuilder(URI(opened.single())).build(), HttpResponse.BodyHandlers.ofString()).statusCode())
        jba.logout(a)
        assertEquals(listOf(b), manager.accounts.value)
        assertEquals(b, jba.primaryAccount.value)
        // Kept across starts
        assertEquals(listOf(b), AccountManagerImpl(settings, os, dir).accounts.value)
    }

    @Test
    fun signInGrantsNoLicenceAndARevokedTokenNeedsSigningInAgain() = runBlocking {
        val jba = AccountManagerImpl(settings, os, dir).providers[0] as JetBrainsAccountProvider
        jba.signIn("c-${System.nanoTime()}@x")
        val account = jba.accounts.value.single()
        assertTrue(account.active)
        // A new sign-in carries an empty licence id.
        assertEquals("", account.userInfo.licenseId)
        // The service forgets the token: the next start marks the account inactive
        val token = Regex("\"token\":\"([^\"]+)\"").find(File(dir, "accounts-jba.json").readText())!!.groupValues[1]
        post("$url/logout", token)
        val again = AccountManagerImpl(settings, os, dir)
        // Up to 100 polls of 50 ms for the new manager to mark the account inactive.
        repeat(100) { if (again.accounts.value.single().active) delay(50) }
        assertFalse(again.accounts.value.single().active)
    }

    @Test
    fun signingInWithoutTheServiceEndsWithNoAccount() = runBlocking {
        // Port 1 on localhost gets no answer from the account service, so login() must return
        // without adding an account.
        File(dir, "settings.json").writeText("""{"accountServiceUrl":"http://127.0.0.1:1/account"}""")
        val jba = AccountManagerImpl(SettingsManagerImpl(dir), os, dir).providers[0] as JetBrainsAccountProvider
        jba.login()
        assertTrue(jba.accounts.value.isEmpty())
    }
}
