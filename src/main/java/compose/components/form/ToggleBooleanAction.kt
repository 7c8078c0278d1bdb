/*
 * A no-argument action that passes the negation of the captured value to onChange, so false
 * becomes true.
 */
package compose.components.form

private class ToggleBooleanAction(private val onChange: (Boolean) -> Unit, private val value: Boolean) : () -> Unit {
    override fun invoke() { onChange(!value) }
}
