/*
 * A callback that does nothing, for when no install event follows.
 */
package compose.views.tools.available.components

internal object EmptyInstallEvent : () -> Unit {
	override fun invoke() {}
}
