/*
 * Gives an element a hover cursor. While enabled, entering or moving over it asks the window from
 * LocalApplicationWindow to show the given cursor under a random key. Leaving asks that window to
 * revert the request under the same key. Each callback returns false, leaving the event
 * unconsumed.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package compose.jewel

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import kotlin.random.Random

@Composable
fun Modifier.cursor(cursor: Cursor, enabled: Boolean = true): Modifier {
    if (enabled) {
        // The key is kept across recompositions by remember, so enter and exit use the same token.
        val window = LocalApplicationWindow.current
        // Token that identifies this modifier's cursor request to the window
        val key = remember { Random.nextInt() }
        // setCursor runs again on every move, not only on enter.
        return pointerMoveFilter(
            onEnter = {
                window.setCursor(cursor, key)
                false
            },
            onExit = {
                window.revertCursor(key)
                false
            },
            onMove = {
                window.setCursor(cursor, key)
                false
            },
        )
    }
    // When enabled is false, no filter is added and the window is never read.
    return this
}
