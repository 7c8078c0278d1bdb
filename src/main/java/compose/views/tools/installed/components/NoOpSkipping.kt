package compose.views.tools.installed.components

/**
 * No-op callback.
 *
 * Named object so a single shared instance is reused instead of allocating a lambda.
 */
internal object NoOpSkipping : () -> Unit {
    /**
     * Does nothing, so invoking it any number of times has no effect.
     */
    override fun invoke() = Unit
}
