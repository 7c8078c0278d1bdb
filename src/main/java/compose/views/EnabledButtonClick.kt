/*
 * Click handler whose invoke has an empty body, so clicking changes nothing.
 */
package compose.views

internal object EnabledButtonClick : () -> Unit {
    override fun invoke() {
    }
}
