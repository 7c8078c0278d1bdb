/*
 * Makes a fresh selected-tab state starting at LEFT, which OverviewTabClick maps to the Overview
 * tab.
 */
package compose.views.tools.available

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import compose.components.POSITIONS

@Suppress("RedundantVisibilityModifier")
internal object OverviewSelectedTab : () -> MutableState<POSITIONS> {
    override fun invoke(): MutableState<POSITIONS> = mutableStateOf(POSITIONS.LEFT)
}
