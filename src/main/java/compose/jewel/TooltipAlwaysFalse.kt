package compose.jewel

internal object TooltipKtTooltipAlwaysFalse : Function0<Boolean> {
    override operator fun invoke(): Boolean = false
}
