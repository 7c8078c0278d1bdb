package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.awt.awtEventOrNull
import java.awt.event.MouseEvent

// Waits for the next pointer event and remembers its AWT mouse event
internal suspend fun trackToolMouse(
    scope: PointerInputScope,
    lastEvent: MutableState<MouseEvent?>
) {
    scope.awaitPointerEventScope {
        val event = awaitPointerEvent()
        lastEvent.value = event.awtEventOrNull
    }
}
