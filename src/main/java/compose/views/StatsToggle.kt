/*
 * Writes each toggled value into the shared state that StatsAcceptAction later saves.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class StatsToggle(private val statsAllowed: MutableState<Boolean>) : (Boolean) -> Unit {

  override fun invoke(allowed: Boolean) {
    statsAllowed.value = allowed
  }
}
