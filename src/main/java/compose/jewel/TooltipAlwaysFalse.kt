/*
 * Zero-argument function object that returns false on every call.
 */
package compose.jewel

internal object TooltipAlwaysFalse : Function0<Boolean> {
    override operator fun invoke(): Boolean = false
}
