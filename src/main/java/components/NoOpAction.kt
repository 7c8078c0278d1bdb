/*
 * A private object whose invoke does nothing, for any place that needs a () -> Unit callback.
 */
package components

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
