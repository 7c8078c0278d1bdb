package jewel

private object DropdownKtDropdown1 : Function0<Unit> {
    override fun invoke() { }
}
