package unnamed

import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.Slot
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.demo.AppSignals
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentLinkedQueue

class UIApiConnector {
    val showNotification = Signal<String>()

    val onShowNotification: Slot<String>
        get() = showNotification.slot

    private val waiting = ConcurrentLinkedQueue<String>()

    var isWindowShown = false
        set(value) {
            field = value
            if (value) showWaiting()
        }

    /** Whether a tray icon shows [showNotification]. */
    var hasTray = false
        set(value) {
            field = value
            if (value) showWaiting()
        }

    /**
     * While the window is hidden the messages of [AppSignals.errors] go to the tray icon's notification;
     * without a tray they wait for the next show.
     */
    fun subscribeToErrors(): Subscription<String> = AppSignals.errors.slot.subscribe {
        if (!isWindowShown) if (hasTray) showNotification.fire(it) else waiting += it
    }

    // What waited comes now: a snackbar in the shown window, else the tray icon's notification
    private fun showWaiting() = GlobalScope.launch { repeat(waiting.size) { AppSignals.errors.fire(waiting.poll() ?: return@launch) } }
}
