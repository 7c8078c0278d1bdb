package com.jetbrains.toolbox

import com.google.gson.GsonBuilder
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.uiLanguage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * Keeps the settings in `<data>/settings.json` and applies them: the UI language, the proxy (with the credentials it
 * asks for), the desktop's autostart entry and the shell scripts of the installed tools ([installedTools]).
 */
class SettingsManagerImpl(
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
    installedTools: Flow<List<ApplicationManagerModelLocalEntryModel>> = emptyFlow(),
) : SettingsManager {
    private val file = File(dataDir, "settings.json")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val mutex = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val changed = Signal<Pair<SelfSettings, SelfSettings>>()
    private val modalActionFinished = Signal<Unit>()
    private val modalActionProgress = Signal<String>()
    private val proxyCredentialsRequired = Signal<String>()
    private val systemProxySelector: ProxySelector
    private var tools: List<ApplicationManagerModelLocalEntryModel> = emptyList()
    private var writtenScripts: Map<File, String> = emptyMap()

    override val settings: SelfSettings =
        file.takeIf { it.isFile }?.let { gson.fromJson(it.readText(), SelfSettings::class.java) } ?: SelfSettings()

    init {
        uiLanguage = settings.ui.language
        System.setProperty("java.net.useSystemProxies", "true")
        systemProxySelector = ProxySelector.getDefault()
        applyProxy()
        Authenticator.setDefault(ProxyAuthenticator())
        scope.launch {
            installedTools.collect {
                mutex.withLock {
                    tools = it
                    writeShellScripts()
                }
            }
        }
    }

    override fun getSettingsCopy(flag: Boolean): SelfSettings = copyOf(settings)

    override suspend fun updateSettings(update: (SelfSettings) -> Unit) {
        val (old, new) = withContext(Dispatchers.IO) {
            mutex.withLock {
                val old = copyOf(settings)
                update(settings)
                file.parentFile.mkdirs()
                file.writeText(gson.toJson(settings))
                uiLanguage = settings.ui.language
                if (old.proxy != settings.proxy) applyProxy()
                if (old.autostart != settings.autostart) writeAutostartEntry(settings.autostart)
                if (old.shellScripts != settings.shellScripts) {
                    val moving = old.shellScripts.enabled && settings.shellScripts.enabled
                    if (moving) modalActionProgress.fire(scriptsDir().path)
                    writeShellScripts()
                    if (moving) modalActionFinished.fire(Unit)
                }
                old to copyOf(settings)
            }
        }
        changed.fire(old to new)
    }

    override fun settingsChanged(
        handler: suspend (Pair<SelfSettings, SelfSettings>) -> Unit,
    ): Subscription<Pair<SelfSettings, SelfSettings>> = changed.slot.subscribe(handler)

    override fun onModalActionFinished(handler: suspend (Unit) -> Unit): Subscription<Unit> =
        modalActionFinished.slot.subscribe(handler)

    override fun onModalActionProgress(handler: suspend (String) -> Unit): Subscription<String> =
        modalActionProgress.slot.subscribe(handler)

    override fun onProxyCredentialsRequired(handler: suspend (String) -> Unit): Subscription<String> =
        proxyCredentialsRequired.slot.subscribe(handler)

    private fun copyOf(value: SelfSettings): SelfSettings = gson.fromJson(gson.toJson(value), SelfSettings::class.java)

    private fun applyProxy() {
        val proxy = settings.proxy
        val address = InetSocketAddress.createUnresolved(proxy.host, proxy.port)
        ProxySelector.setDefault(
            when (proxy.type) {
                ProxyType.DISABLED -> ProxySelector.of(null)
                ProxyType.HTTP -> ProxySelector.of(address)
                ProxyType.SOCKS -> object : ProxySelector() {
                    override fun select(uri: URI?) = listOf(Proxy(Proxy.Type.SOCKS, address))

                    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
                }
                // A configuration (PAC) script is not run here; the system's proxies are used instead.
                ProxyType.SYSTEM, ProxyType.AUTOMATIC -> systemProxySelector
            }
        )
    }

    /** Gives the proxy the login from the settings; without one, tells [onProxyCredentialsRequired] listeners. */
    private inner class ProxyAuthenticator : Authenticator() {
        override fun getPasswordAuthentication(): PasswordAuthentication? {
            if (requestorType != RequestorType.PROXY) return null
            val auth = settings.proxy.auth
            if (auth.username.isNotEmpty()) return PasswordAuthentication(auth.username, auth.password.toCharArray())
            val url = "$requestingProtocol://$requestingHost:$requestingPort"
            scope.launch { proxyCredentialsRequired.fire(url) }
            return null
        }
    }

    /** The desktop's autostart entry (`$XDG_CONFIG_HOME/autostart`, else `~/.config/autostart`) that starts this app. */
    private fun writeAutostartEntry(enabled: Boolean) {
        if (!OS.isLinux()) return
        val configHome = System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotEmpty() }
            ?: File(System.getProperty("user.home"), ".config").path
        val entry = File(configHome, "autostart/$APP_NAME.desktop")
        if (!enabled) {
            entry.delete()
            return
        }
        val info = ProcessHandle.current().info()
        val command = (listOfNotNull(info.command().orElse(null)) + info.arguments().orElse(emptyArray()))
            .joinToString(" ") { arg ->
                val quoted = if (arg.any { it in " \t\n\"'\\><~|&;$*?#()`" }) {
                    "\"" + arg.replace(Regex("""(["`$\\])"""), """\\$1""") + "\""
                } else {
                    arg
                }
                quoted.replace("%", "%%")
            }
        entry.parentFile.mkdirs()
        entry.writeText(
            "[Desktop Entry]\nType=Application\nName=$APP_NAME\nExec=$command\n" +
                "Path=${System.getProperty("user.dir")}\nX-GNOME-Autostart-enabled=true\n"
        )
    }

    private fun scriptsDir() = File(
        settings.shellScripts.location?.takeIf { it.isNotEmpty() }
            ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder().orEmpty()
    )

    /** Writes a script per installed tool that starts it, removes the ones written before that no longer apply. */
    private fun writeShellScripts() {
        val scripts = if (!settings.shellScripts.enabled) emptyMap() else tools.mapNotNull { entry ->
            val launcher = launcherOf(entry) ?: return@mapNotNull null
            val name = entry.settings?.shellScript?.takeIf { it.isNotEmpty() }
                ?: entry.settingsModel.shellScripts?.shellScriptDefaultName
                ?: entry.feedItem.applicationType.lowercase()
            if (OS.isWindows()) {
                File(scriptsDir(), "$name.cmd") to "@echo off\r\n\"${launcher.path}\" %*\r\n"
            } else {
                File(scriptsDir(), name) to "#!/bin/sh\nexec '${launcher.path.replace("'", "'\\''")}' \"\$@\"\n"
            }
        }.toMap()
        (writtenScripts - scripts.keys).forEach { (script, text) ->
            if (script.isFile && script.readText() == text) script.delete()
        }
        scripts.forEach { (script, text) ->
            if (!script.isFile || script.readText() != text) {
                script.parentFile.mkdirs()
                script.writeText(text)
                script.setExecutable(true)
            }
        }
        writtenScripts = scripts
    }

    /** The tool's start file: its path when that is a file, else an executable in its `bin` folder or its folder. */
    private fun launcherOf(entry: ApplicationManagerModelLocalEntryModel): File? {
        val path = File(entry.fullPath)
        if (path.isFile) return path
        val candidates = listOf(File(path, "bin"), path)
            .flatMap { dir -> dir.listFiles { file -> file.isFile && file.canExecute() }.orEmpty().sortedBy { it.name } }
        return candidates.firstOrNull { it.nameWithoutExtension == entry.settingsModel.shellScripts?.shellScriptDefaultName }
            ?: candidates.firstOrNull { it.extension == "sh" || it.extension == "exe" }
            ?: candidates.firstOrNull()
    }

    private companion object {
        const val APP_NAME = "tools-app"
    }
}
