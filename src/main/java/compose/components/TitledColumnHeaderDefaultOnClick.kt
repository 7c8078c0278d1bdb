/*
 * A click handler that does nothing, kept as one shared object to serve as a default callback.
 */
package compose.components

internal object TitledColumnHeaderDefaultOnClick : () -> Unit {
    override fun invoke() {
    }
}
