package jewel

private object DropdownKtDropdown2 : Function0<Unit> {
    override fun invoke() { }
}
