// Stand-in for Compose for Desktop 0.x's AppManager, which Compose 1.7.3 no longer has:
// the list of open windows and what happens when the last one closes.
package androidx.compose.desktop

import kotlin.system.exitProcess

object AppManager {
    private val frames = mutableListOf<AppFrame>()
    private var onWindowsEmpty: () -> Unit = { exitProcess(0) }

    val windows: List<AppFrame>
        get() = frames.toList()

    fun setEvents(onWindowsEmpty: () -> Unit) {
        this.onWindowsEmpty = onWindowsEmpty
    }

    internal fun add(frame: AppFrame) {
        frames.add(frame)
    }

    internal fun remove(frame: AppFrame) {
        if (frames.remove(frame) && frames.isEmpty()) onWindowsEmpty()
    }
}
