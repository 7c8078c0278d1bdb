/*
 * Opens URLs, paths and proxy settings panels and reads or writes the clipboard. It prefers
 * java.awt.Desktop when it supports the action and falls back to the platform's opener command,
 * started with its output discarded. openUrl and openPath fall back when Desktop fails, and run
 * logs a command that cannot start. The log helpers pick the most recently modified file in a
 * folder, and on Linux the file manager name and desktop entry removal look in the XDG data
 * folders.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.io.File
import java.net.URI

/**
 * Opens URLs, files and folders through java.awt.Desktop, else the system's opener (xdg-open, open, start), and uses
 * the AWT clipboard.
 */
class OSIntegrationManagerImpl(private val dataDir: File = File(StandardPaths.getAppLocalDataLocation())) : OSIntegrationManager {
    /**
     * Computed once on first read; on Linux this runs xdg-mime, so the first read can block.
     */
    override val fileManagerName: String by lazy {
        when {
            OS.isMac() -> "Finder"
            OS.isWindows() -> "Explorer"
            else -> linuxFileManagerName()
        }
    }

    /**
     * Empty when the clipboard holds no text or cannot be read.
     */
    override val fromClipboard: String
        get() = runCatching {
            Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as String
        }.getOrDefault("")

    override fun openUrl(url: String) {
        // A one-letter scheme counts as none, so C:\dir\x.txt goes to openPath instead of being
        // browsed; an unparsable string does too.
        val uri = runCatching { URI(url) }.getOrNull()?.takeIf { (it.scheme?.length ?: 0) > 1 }
        when {
            uri == null -> openPath(url)
            uri.scheme.equals("file", ignoreCase = true) -> openPath(File(uri).path)
            // Other schemes are browsed; when browsing is unsupported or throws, the system opener
            // gets the original string.
            !desktop(Desktop.Action.BROWSE) || runCatching { Desktop.getDesktop().browse(uri) }.isFailure -> systemOpen(url)
        }
    }

    override fun openPath(path: String) {
        if (!desktop(Desktop.Action.OPEN) || runCatching { Desktop.getDesktop().open(File(path)) }.isFailure) systemOpen(path)
    }

    override fun openSystemProxySettings() {
        when {
            // The empty argument fills start's window title slot, so the target is not taken as
            // the title.
            OS.isWindows() -> run("cmd", "/c", "start", "", "ms-settings:network-proxy")
            OS.isMac() -> run("open", "x-apple.systempreferences:com.apple.preference.network?Proxies")
            else -> listOf(listOf("gnome-control-center", "network"), listOf("systemsettings", "kcm_proxy"))
                .firstOrNull { command -> pathDirs().any { File(it, command[0]).canExecute() } }
                ?.let { run(*it.toTypedArray()) }
        }
    }

    override suspend fun openLogFile() = withContext(Dispatchers.IO) {
        val logsDir = File(dataDir, "logs")
        val log = newestFile(logsDir)
        // With no log file, the logs folder is opened only if it exists; otherwise nothing
        // happens.
        if (log != null) openPath(log.path) else if (logsDir.isDirectory) openPath(logsDir.path)
    }

    override suspend fun locateToolLogFile(logsDir: File): Boolean = withContext(Dispatchers.IO) {
        // False when the folder has no files or cannot be listed.
        val log = newestFile(logsDir) ?: return@withContext false
        // Selects the file in the file manager when supported, else opens the file itself.
        if (desktop(Desktop.Action.BROWSE_FILE_DIR)) Desktop.getDesktop().browseFileDirectory(log) else openPath(log.path)
        true
    }

    /** Removes the detected tool's desktop entry (Linux: `<data home>/applications/<channelId>.desktop`). */
    override suspend fun removeOsIntegration(applicationType: String, channelId: String) = withContext(Dispatchers.IO) {
        // Deleted only if an Exec= line runs this tool's script, e.g. type idea and channel c1
        // delete c1.desktop only when it launches .../bin/idea.sh.
        val entry = File(dataHome(), "applications/$channelId.desktop")
        if (entry.isFile && entry.readLines().any { it.startsWith("Exec=") && it.contains("/bin/$applicationType.sh") }) {
            entry.delete()
        }
    }

    override fun setToClipboard(text: String) {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }

    private fun desktop(action: Desktop.Action) = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action)

    private fun systemOpen(target: String) = when {
        OS.isWindows() -> run("cmd", "/c", "start", "", target)
        OS.isMac() -> run("open", target)
        else -> run("xdg-open", target)
    }

    /** Starts [command]; the screens call the openers from clicks, so a failure is logged, not thrown. */
    private fun run(vararg command: String) {
        runCatching {
            ProcessBuilder(*command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        }.onFailure { Logger.warn(it) { "Cannot run ${command[0]}" } }
    }

    /**
     * Null when dir is missing or not a folder, or holds no files; subfolders are ignored.
     */
    private fun newestFile(dir: File): File? = dir.listFiles { file -> file.isFile }?.maxByOrNull { it.lastModified() }

    private fun pathDirs() = System.getenv("PATH").orEmpty().split(File.pathSeparator)

    /**
     * An unset or empty XDG_DATA_HOME falls back to ~/.local/share.
     */
    private fun dataHome() = System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotEmpty() }
        ?: File(System.getProperty("user.home"), ".local/share").path

    /** The name in the desktop entry of the default handler of folders. */
    private fun linuxFileManagerName(): String {
        // Any failure to run xdg-mime or read its output gives an empty id, and the name is then
        // empty.
        val id = runCatching {
            ProcessBuilder("xdg-mime", "query", "default", "inode/directory").start().inputStream.bufferedReader()
                .use { it.readText().trim() }
        }.getOrDefault("")
        if (id.isEmpty()) return ""
        // The user's data home is searched before the system data folders.
        val dataDirs = listOf(dataHome()) + (System.getenv("XDG_DATA_DIRS") ?: "/usr/local/share:/usr/share").split(':')
        val desktopFile = dataDirs.map { File(it, "applications/$id") }.firstOrNull { it.isFile }
        // With no desktop file or Name= line, the id minus .desktop is used, e.g. files.desktop
        // gives files.
        return desktopFile?.readLines()?.firstOrNull { it.startsWith("Name=") }?.removePrefix("Name=")
            ?: id.removeSuffix(".desktop")
    }
}
