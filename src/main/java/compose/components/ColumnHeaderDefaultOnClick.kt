/*
 * A click handler that does nothing, kept as one shared object to serve as a default callback.
 */
package compose.components

internal object ColumnHeaderDefaultOnClick : () -> Unit {
    override fun invoke() {
    }
}
