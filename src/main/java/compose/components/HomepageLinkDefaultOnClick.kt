/*
 * Holds a shared click handler that does nothing when invoked.
 */
package compose.components

internal val HomepageLinkDefaultOnClick: () -> Unit = { }
