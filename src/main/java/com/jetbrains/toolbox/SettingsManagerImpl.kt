/*
 * Loads the settings once, at construction, from settings.json, with defaults when the file is
 * absent. Each update mutates that single object in place under a mutex, writes it back and
 * reapplies the UI language, the proxy, the autostart entry and the shell script cleanup, each as
 * its section requires. The constructor installs a process-wide ProxySelector that delegates to
 * whichever selector applyProxy last chose, and an Authenticator that answers proxy logins from
 * the settings. The change signal fires after the lock is released, with old and new copies made
 * by a JSON round trip so listeners do not hold the live object.
 */
package com.jetbrains.toolbox

import com.google.gson.GsonBuilder
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.uiLanguage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.tinylog.kotlin.Logger
import java.io.File
import java.io.IOException
import java.net.Authenticator
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * Keeps the settings in `<data>/settings.json` and applies them: the UI language, the proxy (with the credentials it
 * asks for) and the desktop's autostart entry; removes the tools' shell scripts from where the settings no longer
 * put them (the tools manager writes them).
 */
class SettingsManagerImpl(dataDir: File = File(StandardPaths.getAppLocalDataLocation())) : SettingsManager {
    private val file = File(dataDir, "settings.json")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Serializes updateSettings so each edit, save and apply finishes before the next starts;
     * plain readers of settings do not take it.
     */
    private val mutex = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val changed = Signal<Pair<SelfSettings, SelfSettings>>()
    private val modalActionFinished = Signal<Unit>()
    private val modalActionProgress = Signal<String>()
    private val proxyCredentialsRequired = Signal<String>()

    /**
     * One live instance for the manager's lifetime: updates mutate it rather than replace it, so
     * every holder of this reference sees changes as they happen.
     */
    override val settings: SelfSettings =
        file.takeIf { it.isFile }?.let { gson.fromJson(it.readText(), SelfSettings::class.java) } ?: SelfSettings()

    /** The proxies the settings choose now; the default proxy selector asks it on each connection. */
    @Volatile
    private var proxySelector: ProxySelector = systemProxySelector

    /**
     * applyProxy sets proxySelector before the delegating default is installed, so the first
     * connection already uses the settings' choice.
     */
    init {
        uiLanguage = settings.ui.language
        applyProxy()
        ProxySelector.setDefault(object : ProxySelector() {
            // Reads the volatile field on each call, so later applyProxy calls take effect without
            // reinstalling the default.
            override fun select(uri: URI?) = proxySelector.select(uri)

            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) = proxySelector.connectFailed(uri, sa, ioe)
        })
        Authenticator.setDefault(ProxyAuthenticator())
    }

    /**
     * flag is ignored; every call returns a fresh deep copy.
     */
    override fun getSettingsCopy(flag: Boolean): SelfSettings = copyOf(settings)

    override suspend fun updateSettings(update: (SelfSettings) -> Unit) {
        // The save and the side effects run on the IO dispatcher while the lock is held.
        val (old, new) = withContext(Dispatchers.IO) {
            mutex.withLock {
                // Taken before update so each section can be compared with the mutated live object
                // afterwards.
                val old = copyOf(settings)
                update(settings)
                // Creates the data folder on the first save.
                file.parentFile.mkdirs()
                file.writeText(gson.toJson(settings))
                uiLanguage = settings.ui.language
                // Each side effect runs only when its own section differs; e.g. toggling autostart
                // alone touches neither the proxy nor the scripts.
                if (old.proxy != settings.proxy) applyProxy()
                if (old.autostart != settings.autostart) writeAutostartEntry(settings.autostart)
                // Gets the old section so scripts are removed from where they were written, not
                // from the new location.
                if (old.shellScripts != settings.shellScripts) removeShellScripts(old.shellScripts)
                // The new value is a copy, so listeners cannot change the live settings through
                // it.
                old to copyOf(settings)
            }
        }
        // Fired after the lock is released, so a listener that calls updateSettings does not wait
        // on this update's lock.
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

    /**
     * Deep copy by serializing to JSON and back, so the copy shares no mutable objects with value.
     */
    private fun copyOf(value: SelfSettings): SelfSettings = gson.fromJson(gson.toJson(value), SelfSettings::class.java)

    private fun applyProxy() {
        val proxy = settings.proxy
        // Unresolved, so no DNS lookup happens here; it is built for every type, even those that
        // do not use it.
        val address = InetSocketAddress.createUnresolved(proxy.host, proxy.port)
        proxySelector = when (proxy.type) {
            // ProxySelector.of(null) answers a direct connection for every URI.
            ProxyType.DISABLED -> ProxySelector.of(null)
            // An HTTP proxy at the settings' address for every URI.
            ProxyType.HTTP -> ProxySelector.of(address)
            ProxyType.SOCKS -> object : ProxySelector() {
                override fun select(uri: URI?) = listOf(Proxy(Proxy.Type.SOCKS, address))

                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            }
            // Automatic without a configuration (PAC) script's address: the system's proxies
            ProxyType.AUTOMATIC -> proxy.configurationUrl.takeIf { it.isNotEmpty() }?.let { PacProxySelector(it) } ?: systemProxySelector
            ProxyType.SYSTEM -> systemProxySelector
        }
    }

    /**
     * Answers from the `FindProxyForURL` of the configuration (PAC) script at [url], fetched without a proxy on the
     * first connection: its first `PROXY host:port` or `SOCKS host:port`, else `DIRECT`.
     */
    private class PacProxySelector(private val url: String) : ProxySelector() {
        /**
         * Fetched and evaluated once, on the first select; a failure stays null for this
         * selector's life. Proxy.NO_PROXY keeps the fetch from going through the proxy selector
         * itself.
         */
        private val scope: Scriptable? by lazy {
            try {
                val script = URI(url).toURL().openConnection(Proxy.NO_PROXY).getInputStream().use { String(it.readBytes()) }
                // The scope and the functions the script defines stay usable after this Context is
                // exited; select enters a new one for each call.
                Context.enter().use { cx ->
                    cx.initSafeStandardObjects().also { scope ->
                        scope.define("dnsResolve") { runCatching { InetAddress.getByName(it).hostAddress }.getOrNull() }
                        scope.define("myIpAddress") { InetAddress.getLocalHost().hostAddress }
                        cx.evaluateString(scope, PAC_FUNCTIONS + script, url, 1, null)
                    }
                }
            } catch (e: Exception) {
                Logger.warn(e) { "Cannot read the proxy configuration script $url" }
                null
            }
        }

        /**
         * Synchronized so the shared script scope is called by one thread at a time.
         */
        @Synchronized
        override fun select(uri: URI?): List<Proxy> = try {
            val scope = scope ?: throw IOException("No proxy configuration script")
            val answer = Context.enter().use { cx ->
                (scope.get("FindProxyForURL", scope) as Function).call(cx, scope, scope, arrayOf("$uri", uri?.host.orEmpty()))
            }
            // Only the first entry before a semicolon is used; the appended empty string lets a
            // one-word answer destructure. E.g. "PROXY proxy:8080; DIRECT" gives kind PROXY and
            // address proxy:8080, while "DIRECT" gives kind DIRECT and an empty address.
            val (kind, address) = Context.toString(answer).substringBefore(';').trim().split(Regex("\\s+")).plus("")
            // Any other keyword, DIRECT included, maps to null and so to a direct connection.
            val type = mapOf("PROXY" to Proxy.Type.HTTP, "SOCKS" to Proxy.Type.SOCKS)[kind.uppercase()]
            // Host and port split at the last colon; a port that does not parse throws and ends in
            // the catch as a direct connection.
            listOf(type?.let { Proxy(it, InetSocketAddress.createUnresolved(address.substringBeforeLast(':'), address.substringAfterLast(':').toInt())) } ?: Proxy.NO_PROXY)
        } catch (e: Exception) {
            Logger.warn(e) { "The proxy configuration script gives no proxy for $uri" }
            // Any failure, including a script that could not be loaded, gives a direct connection.
            listOf(Proxy.NO_PROXY)
        }

        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}

        /** Gives the script a function [name] of one string. */
        private fun Scriptable.define(name: String, function: (String) -> String?) = ScriptableObject.putProperty(this, name, object : BaseFunction() {
            // Only the first argument is passed on, converted by the script engine's string
            // conversion.
            override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>) = function(Context.toString(args.firstOrNull()))
        })
    }

    /** Gives the proxy the login from the settings; without one, tells [onProxyCredentialsRequired] listeners. */
    private inner class ProxyAuthenticator : Authenticator() {
        override fun getPasswordAuthentication(): PasswordAuthentication? {
            // Only proxies get a login here; servers asking for one get null.
            if (requestorType != RequestorType.PROXY) return null
            // Read from the live settings, so a login saved later is used on the next request.
            val auth = settings.proxy.auth
            if (auth.username.isNotEmpty()) return PasswordAuthentication(auth.username, auth.password.toCharArray())
            val url = "$requestingProtocol://$requestingHost:$requestingPort"
            // Fired on the background scope so this callback returns at once; returning null gives
            // no login for this request.
            scope.launch { proxyCredentialsRequired.fire(url) }
            return null
        }
    }

    /** The desktop's autostart entry (`$XDG_CONFIG_HOME/autostart`, else `~/.config/autostart`) that starts this app. */
    private fun writeAutostartEntry(enabled: Boolean) {
        // Only Linux gets an entry; elsewhere the setting is saved but nothing is written.
        if (!OS.isLinux()) return
        val configHome = System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotEmpty() }
            ?: File(System.getProperty("user.home"), ".config").path
        val entry = File(configHome, "autostart/$APP_NAME.desktop")
        if (!enabled) {
            // Turning autostart off deletes the entry whether or not it exists.
            entry.delete()
            return
        }
        // Rebuilds this process's command line from the NUL-separated /proc/self/cmdline, dropping
        // empty pieces such as the trailing one.
        val command = File("/proc/self/cmdline").readText().split('\u0000').filter { it.isNotEmpty() }
            .joinToString(" ") { arg ->
                val quoted = if (arg.any { it in " \t\n\"'\\><~|&;$*?#()`" }) {
                    "\"" + arg.replace(Regex("""(["`$\\])"""), """\\$1""") + "\""
                } else {
                    arg
                }
                // Desktop entry Exec lines reserve % for field codes, so each is doubled after
                // quoting; e.g. the argument a b%c becomes "a b%%c".
                quoted.replace("%", "%%")
            }
        entry.parentFile.mkdirs()
        // Path gives the started app this process's current working directory.
        entry.writeText(
            "[Desktop Entry]\nType=Application\nName=$APP_NAME\nExec=$command\n" +
                "Path=${System.getProperty("user.dir")}\nX-GNOME-Autostart-enabled=true\n"
        )
    }

    /** Removes the tools' launch scripts that the [old] shell scripts settings put in their folder. */
    private suspend fun removeShellScripts(old: SelfSettings.ShellScripts) {
        // There is nothing to remove when scripts were not enabled before the change.
        if (!old.enabled) return
        // A null or empty location means the resolver's default folder.
        val folder = old.location?.takeIf { it.isNotEmpty() } ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder().orEmpty()
        // The progress signal carries the folder being cleaned, and the finished signal follows
        // the deletions.
        modalActionProgress.fire(folder)
        val script = Regex("#!/bin/sh\nexec \".*/bin/[^/]*\\.sh\" \"\\$@\"\n")
        // Deletes only regular files under 4096 bytes whose whole text is the two-line launcher,
        // e.g. #!/bin/sh then exec "/opt/x/bin/x.sh" "$@". Other files are left alone, and a
        // missing folder lists as null and deletes nothing.
        File(folder).listFiles { file -> file.isFile && file.length() < 4096 && script.matches(file.readText()) }
            .orEmpty().forEach { it.delete() }
        modalActionFinished.fire(Unit)
    }

    /**
     * Initialized before any instance exists, so systemProxySelector captures the system default
     * before init replaces it.
     */
    private companion object {
        /**
         * Names the autostart entry's file and its Name= value.
         */
        const val APP_NAME = "tools-app"

        /** The system's proxies, taken before the settings' choice becomes the default. */
        val systemProxySelector: ProxySelector = System.setProperty("java.net.useSystemProxies", "true").let { ProxySelector.getDefault() }

        /** The functions a configuration (PAC) script may call besides dnsResolve and myIpAddress. */
        const val PAC_FUNCTIONS = """
            function isPlainHostName(h) { return h.indexOf('.') < 0; }
            function dnsDomainIs(h, d) { return h.length >= d.length && h.substring(h.length - d.length) == d; }
            function localHostOrDomainIs(h, d) { return h == d || d.indexOf(h + '.') == 0; }
            function dnsDomainLevels(h) { return h.split('.').length - 1; }
            function isResolvable(h) { return dnsResolve(h) != null; }
            function shExpMatch(s, p) { return new RegExp('^' + p.replace(/\W/g, '\\$&').replace(/\\\*/g, '.*').replace(/\\\?/g, '.') + '$').test(s); }
            function isInNet(h, p, m) {
                var a = dnsResolve(h), n = function (s) { return s.split('.').reduce(function (x, y) { return x * 256 + +y; }, 0); };
                return a != null && (n(a) & n(m)) == (n(p) & n(m));
            }
        """
    }
}
