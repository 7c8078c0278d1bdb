/*
 * Copies the action's short task name into a title state on each call.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ActionProgress

internal fun updateProgressTitle(
    actionProgress: ActionProgress,
    title: MutableState<String>
) {
    title.value = actionProgress.shortTaskName
}
