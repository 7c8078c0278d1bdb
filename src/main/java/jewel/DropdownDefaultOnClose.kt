/*
 * Close callback that does nothing; it is private, so only this file can use it.
 */
package jewel

private object DropdownDefaultOnClose : Function0<Unit> {
    override fun invoke() { }
}
