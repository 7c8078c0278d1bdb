package compose.views

import androidx.compose.runtime.MutableState

private class StatsToggle(private val statsAllowed: MutableState<Boolean>) : (Boolean) -> Unit {

  override fun invoke(allowed: Boolean) {
    statsAllowed.value = allowed
  }
}
