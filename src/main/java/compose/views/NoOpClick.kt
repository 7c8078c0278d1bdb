package compose.views

/**
 * A single shared instance, so using it never allocates a new handler per caller.
 */
internal object NoOpClick : () -> Unit {
    // Click handler that intentionally does nothing.
    override fun invoke() {
    }
}
