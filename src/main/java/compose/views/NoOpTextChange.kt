/*
 * Text-change callback that ignores each new value and changes no state.
 */
package compose.views

object NoOpTextChange : (String) -> Unit {

  override fun invoke(value: String) {
    // No-op handler.
  }
}
