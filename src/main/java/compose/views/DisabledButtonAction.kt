/*
 * Click handler lambda that takes no arguments and does nothing.
 */
package compose.views

internal val DisabledButtonAction: () -> Unit = {}
