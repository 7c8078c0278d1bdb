/*
 * Empty click handler passed to the button in PrimaryActionButton.
 */
package compose.views

internal val PrimaryButtonAction: () -> Unit = {}
