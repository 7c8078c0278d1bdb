package unnamed

import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.Slot

class UIApiConnector {
    val showNotification = Signal<String>()

    val onShowNotification: Slot<String>
        get() = showNotification.slot

    var isWindowShown = false
}
