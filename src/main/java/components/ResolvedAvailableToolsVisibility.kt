/*
 * Returns the effective visibility. A non-null enforced value overrides the stored user
 * preference.
 */
package components

import androidx.compose.runtime.MutableState

class ResolvedAvailableToolsVisibility(
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val availableToolsVisible: MutableState<Boolean>
) : () -> Boolean {
    override operator fun invoke(): Boolean {
        // For example, enforced false hides the tools even when the preference is true; a null
        // enforced value uses the preference.
        return enforcedAvailableToolsVisibility.value
            ?: availableToolsVisible.value
    }
}
