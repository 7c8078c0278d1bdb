/*
 * Reads os.name once and classifies the platform by its prefix; kernelName reports anything that
 * is neither Windows nor Mac as Linux.
 */
package com.jetbrains.toolbox

/** The operating system this runs on. */
object OS {
    private val osName: String = System.getProperty("os.name").orEmpty()

    val kernelName: String = when {
        isWindows() -> "Windows"
        isMac() -> "Darwin"
        else -> "Linux"
    }

    /**
     * True on Linux when WAYLAND_DISPLAY is set to any value or XDG_SESSION_TYPE is exactly
     * wayland.
     */
    val isLinuxWayland: Boolean =
        isLinux() && (System.getenv("WAYLAND_DISPLAY") != null || System.getenv("XDG_SESSION_TYPE") == "wayland")

    fun isMac(): Boolean = osName.startsWith("Mac", ignoreCase = true)

    fun isWindows(): Boolean = osName.startsWith("Windows", ignoreCase = true)

    fun isLinux(): Boolean = osName.startsWith("Linux", ignoreCase = true)

    fun getNameAndVersion(): String = "$osName ${System.getProperty("os.version").orEmpty()}"
}
