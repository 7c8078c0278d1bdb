/*
 * Callback that writes each agree-toggle value into the shared Compose state it wraps.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class AgreeToggleHandler(private val agreeDelegate: MutableState<Boolean>) : (Boolean) -> Unit {

    override fun invoke(agreed: Boolean) {
        agreeDelegate.value = agreed
    }
}
