/*
 * Cancels the given action progress; being suspend, it needs a coroutine.
 */
package components

import com.jetbrains.toolbox.ActionProgress

internal suspend fun cancelActionProgress(
    actionProgress: ActionProgress
) {
    actionProgress.cancel()
}
