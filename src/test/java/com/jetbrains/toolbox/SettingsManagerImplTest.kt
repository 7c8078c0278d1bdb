package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.StorageManagerImpl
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
import java.net.Authenticator
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.nio.file.Files

class SettingsManagerImplTest {
    private val dir = Files.createTempDirectory("settings").toFile()

    private fun eventually(check: () -> Boolean) = runBlocking {
        withTimeout(5000) { while (!check()) delay(20) }
    }

    @Test
    fun changesAreSavedSignalledAndReadAfterRestart() = runBlocking {
        val manager = SettingsManagerImpl(dir)
        val seen = CompletableDeferred<Pair<SelfSettings, SelfSettings>>()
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
        eventually { manager.settings.channelHistory == 2 && manager.settings.tools.restartDockWhenUpdated }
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
        assertEquals(UILanguage.values().last().name.substringBefore('_'), getI18n().locale.language)
        manager.updateSettings { it.ui.language = UILanguage.en }
        assertEquals("en", getI18n().locale.language)
    }

    @Test
    fun startOnLoginWritesAndRemovesTheAutostartEntry() = runBlocking {
        val home = System.getProperty("user.home")
        System.setProperty("user.home", dir.path)
        try {
            val config = System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotEmpty() } ?: File(dir, ".config").path
            val entry = File(config, "autostart/tools-app.desktop")
            val manager = SettingsManagerImpl(dir)
            manager.updateSettings { it.autostart = true }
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
        val script = File(old, "tool").apply { writeText("#!/bin/sh\nexec \"/apps/tool/bin/tool.sh\" \"\$@\"\n") }
        val other = File(old, "mine").apply { writeText("#!/bin/sh\necho hi\n") }
        val manager = SettingsManagerImpl(dir)
        manager.updateSettings { it.shellScripts.enabled = true; it.shellScripts.location = old.path }
        val progress = CompletableDeferred<String>()
        val finished = CompletableDeferred<Unit>()
        manager.onModalActionProgress { progress.complete(it) }
        manager.onModalActionFinished { finished.complete(it) }
        launch { manager.updateSettings { it.shellScripts.location = File(dir, "new").path } }
        assertEquals(old.path, withTimeout(5000) { progress.await() })
        withTimeout(5000) { finished.await() }
        assertFalse(script.exists())
        assertTrue(other.exists())
    }

    @Test
    fun proxySettingsRouteConnectionsAndAskForCredentials() = runBlocking {
        val manager = SettingsManagerImpl(dir)
        val asked = CompletableDeferred<String>()
        manager.onProxyCredentialsRequired { asked.complete(it) }
        manager.updateSettings { it.proxy.type = ProxyType.HTTP; it.proxy.host = "proxy.test"; it.proxy.port = 3128 }
        val proxy = ProxySelector.getDefault().select(URI("http://example.org/")).single()
        assertEquals(Proxy.Type.HTTP, proxy.type())
        assertEquals("proxy.test:3128", (proxy.address() as java.net.InetSocketAddress).run { "$hostString:$port" })
        fun ask() = Authenticator.requestPasswordAuthentication(
            "proxy.test", null as InetAddress?, 3128, "http", "", "basic", null, Authenticator.RequestorType.PROXY,
        )
        assertEquals(null, ask())
        assertEquals("http://proxy.test:3128", withTimeout(5000) { asked.await() })
        manager.updateSettings { it.proxy.auth.username = "me"; it.proxy.auth.password = "pw" }
        assertEquals("me", ask()!!.userName)
        manager.updateSettings { it.proxy.type = ProxyType.DISABLED }
        assertEquals(Proxy.NO_PROXY, ProxySelector.getDefault().select(URI("http://example.org/")).single())
        manager.updateSettings { it.proxy.type = ProxyType.SYSTEM }
    }
}
