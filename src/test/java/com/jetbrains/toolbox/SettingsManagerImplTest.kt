/*
 * Tests SettingsManagerImpl against a temporary directory: saving, change signals, rereading after
 * a restart, the UI language, the autostart entry, moving shell scripts with modal progress, and
 * proxy settings. The proxy tests start a local HttpServer proxy that records each URL it forwards
 * and can demand Basic credentials. They build a tools list through withToolsFeed and check
 * whether the feed request went through that proxy. eventually polls every 20 ms and fails after
 * five seconds.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.StorageManagerImpl
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.nio.file.Files
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

class SettingsManagerImplTest {
    /**
     * JUnit 4 creates a new instance for each test, so every test gets its own empty directory.
     */
    private val dir = Files.createTempDirectory("settings").toFile()

    private fun eventually(check: () -> Boolean) = runBlocking {
        withTimeout(5000) { while (!check()) delay(20) }
    }

    @Test
    fun changesAreSavedSignalledAndReadAfterRestart() = runBlocking {
        val manager = SettingsManagerImpl(dir)
        val seen = CompletableDeferred<Pair<SelfSettings, SelfSettings>>()
        // Receives the old and new settings as a pair; complete keeps only the first change.
        manager.settingsChanged { seen.complete(it) }
        manager.updateSettings { it.update.installAutomatically = true }
        val (old, new) = withTimeout(5000) { seen.await() }
        assertFalse(old.update.installAutomatically)
        assertTrue(new.update.installAutomatically)
        manager.updateSettings {
            it.statistics.enabled = true
            it.ui.hotkey = "ctrl+shift+T"
            it.tools.updateAllAutomatically = true
            it.tools.restartDockWhenUpdated = true
            it.setChannelHistory(2)
        }
        // Polls the live settings before a second manager reads the same directory.
        eventually { manager.settings.channelHistory == 2 && manager.settings.tools.restartDockWhenUpdated }
        // A new manager over the same dir must read back the values from both updates.
        val reread = SettingsManagerImpl(dir).settings
        assertTrue(reread.update.installAutomatically && reread.statistics.enabled && reread.tools.updateAllAutomatically)
        assertTrue(reread.tools.restartDockWhenUpdated)
        assertEquals("ctrl+shift+T", reread.ui.hotkey)
        assertEquals(2, reread.channelHistory)
    }

    @Test
    fun languageSettingChangesTheTranslator() = runBlocking {
        val manager = SettingsManagerImpl(dir)
        manager.updateSettings { it.ui.language = UILanguage.values().last() }
        // The language code must equal the enum name up to any '_'; the translator is global, so
        // English is restored afterwards.
        assertEquals(UILanguage.values().last().name.substringBefore('_'), getI18n().locale.language)
        manager.updateSettings { it.ui.language = UILanguage.en }
        assertEquals("en", getI18n().locale.language)
    }

    @Test
    fun startOnLoginWritesAndRemovesTheAutostartEntry() = runBlocking {
        val home = System.getProperty("user.home")
        // user.home is JVM-wide, so finally restores it.
        System.setProperty("user.home", dir.path)
        try {
            // XDG_CONFIG_HOME when set and not empty, otherwise .config under the swapped home.
            val config = System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotEmpty() } ?: File(dir, ".config").path
            val entry = File(config, "autostart/tools-app.desktop")
            val manager = SettingsManagerImpl(dir)
            manager.updateSettings { it.autostart = true }
            // Enabling writes the entry with an Exec= line; disabling deletes it.
            assertTrue(entry.readText().contains("Exec="))
            manager.updateSettings { it.autostart = false }
            assertFalse(entry.exists())
        } finally {
            System.setProperty("user.home", home)
        }
    }

    @Test
    fun movingShellScriptsRemovesTheOldOnesWithModalProgress() = runBlocking {
        val old = File(dir, "old").apply { mkdirs() }
        // This script execs a tool launcher; "mine" below only echoes.
        val script = File(old, "tool").apply { writeText("#!/bin/sh\nexec \"/apps/tool/bin/tool.sh\" \"\$@\"\n") }
        val other = File(old, "mine").apply { writeText("#!/bin/sh\necho hi\n") }
        val manager = SettingsManagerImpl(dir)
        manager.updateSettings { it.shellScripts.enabled = true; it.shellScripts.location = old.path }
        val progress = CompletableDeferred<String>()
        val finished = CompletableDeferred<Unit>()
        // Both callbacks are registered before the move, so its first progress message is caught.
        manager.onModalActionProgress { progress.complete(it) }
        manager.onModalActionFinished { finished.complete(it) }
        // Launched so that the move runs while the test waits on the deferreds.
        launch { manager.updateSettings { it.shellScripts.location = File(dir, "new").path } }
        // The progress message carries the old folder's path.
        assertEquals(old.path, withTimeout(5000) { progress.await() })
        withTimeout(5000) { finished.await() }
        assertFalse(script.exists())
        // The launcher script is removed from the old folder while "mine" stays.
        assertTrue(other.exists())
    }

    /** A small HTTP proxy that records the address of each request it hands on; given [login], it asks for it. */
    private fun proxy(seen: MutableList<String>, login: String? = null) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            if (login != null && exchange.requestHeaders.getFirst("Proxy-Authorization") != "Basic " + Base64.getEncoder().encodeToString(login.toByteArray())) {
                exchange.responseHeaders.set("Proxy-Authenticate", "Basic realm=\"test\"")
                exchange.sendResponseHeaders(407, -1)
            } else {
                // A proxied request carries an absolute URI, so it can be fetched directly;
                // Proxy.NO_PROXY keeps that fetch from going through a JVM proxy setting.
                seen += exchange.requestURI.toString()
                val body = exchange.requestURI.toURL().openConnection(Proxy.NO_PROXY).getInputStream().use { it.readBytes() }
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
        start()
    }

    /** The tools list as main() builds it, against the stand-in feed, with the proxy settings in [proxy] (JSON). */
    private fun <T> withToolsFeed(proxy: String, block: suspend (SettingsManagerImpl, ApplicationManagerImpl, String) -> T) = runBlocking {
        val server = standin.start(0)
        try {
            val feed = "http://127.0.0.1:${server.address.port}/tools"
            // The proxy JSON is inserted as is, and the file is written before the manager is
            // built.
            File(dir, "settings.json").writeText("""{"toolsFeedUrl":"$feed","proxy":$proxy}""")
            val settings = SettingsManagerImpl(dir)
            // The manager starts a feed refresh on its own; the first proxy test waits on it
            // without asking.
            block(settings, ApplicationManagerImpl(settings, OSIntegrationManagerImpl(dir), dir), feed)
        } finally {
            // The feed server stops even if block fails; each test stops its own proxy.
            server.stop(0)
        }
    }

    @Test
    fun aProxyChosenWhileRunningCarriesTheNextRefresh() {
        val seen = CopyOnWriteArrayList<String>()
        val proxy = proxy(seen)
        withToolsFeed("""{"type":"DISABLED"}""") { settings, apps, feed ->
            eventually { apps.state.value.remote.isNotEmpty() }
            // With the proxy DISABLED, the first load went direct.
            assertTrue(seen.isEmpty())
            settings.updateSettings { it.proxy.type = ProxyType.HTTP; it.proxy.host = "127.0.0.1"; it.proxy.port = proxy.address.port }
            // The explicit refresh is the first fetch to use the newly set proxy.
            apps.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            // The recorded URL equals the feed URL because proxied requests carry the absolute
            // URI.
            eventually { feed in seen }
        }
        proxy.stop(0)
    }

    @Test
    fun aProxyAskingForALoginGetsTheSavedOneOrTellsThatItIsMissing() {
        val seen = CopyOnWriteArrayList<String>()
        val proxy = proxy(seen, "me:pw")
        withToolsFeed("""{"type":"HTTP","host":"127.0.0.1","port":${proxy.address.port}}""") { settings, apps, feed ->
            val asked = CompletableDeferred<String>()
            settings.onProxyCredentialsRequired { asked.complete(it) }
            apps.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            // With no saved login, the 407 leads to a request that names the proxy's address, and
            // nothing was forwarded.
            assertEquals("http://127.0.0.1:${proxy.address.port}", withTimeout(5000) { asked.await() })
            assertTrue(seen.isEmpty())
            // With the username and password saved, the next refresh passes the proxy's check.
            settings.updateSettings { it.proxy.auth.username = "me"; it.proxy.auth.password = "pw" }
            apps.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            eventually { feed in seen && apps.state.value.remote.isNotEmpty() }
        }
        proxy.stop(0)
    }

    @Test
    fun anAutomaticConfigurationScriptNamesTheProxy() {
        val seen = CopyOnWriteArrayList<String>()
        val proxy = proxy(seen)
        val pac = File(dir, "proxy.pac")
        // The PAC script sends only URLs ending in /tools through the proxy; everything else goes
        // DIRECT.
        pac.writeText("function FindProxyForURL(url, host) { return shExpMatch(url, '*/tools') ? 'PROXY 127.0.0.1:${proxy.address.port}' : 'DIRECT'; }")
        // No proxy host is configured, so a request reaching the proxy was routed there by the
        // script.
        withToolsFeed("""{"type":"AUTOMATIC","configurationUrl":"${pac.toURI()}"}""") { _, apps, feed ->
            eventually { feed in seen && apps.state.value.remote.isNotEmpty() }
        }
        proxy.stop(0)
    }
}
