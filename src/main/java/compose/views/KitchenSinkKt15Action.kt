package compose.views

object KitchenSinkKt15Action : (String) -> Unit {

  override fun invoke(value: String) {
    // No-op handler.
  }
}
