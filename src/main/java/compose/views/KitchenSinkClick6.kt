package compose.views

internal object KitchenSinkClick6 : () -> Unit {
    // Click handler that intentionally does nothing.
    override fun invoke() {
    }
}
