/*
 * Value-change callback that discards each edit; ReadOnlyInput passes it to its read-only input.
 */
package compose.views

internal val ReadOnlyInputChange: (String) -> Unit = {}
