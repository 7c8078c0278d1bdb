/*
 * A zero-argument function object whose invoke does nothing.
 */
package compose.views

internal object IconButtonClick : () -> Unit {
    override fun invoke() {
    }
}
