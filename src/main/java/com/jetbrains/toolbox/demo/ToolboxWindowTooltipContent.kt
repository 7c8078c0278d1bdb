/*
 * Wraps the saveable, screen-switching content in a TooltipHost so the window body is built in
 * three layers.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import compose.jewel.TooltipHost
import navigation.NavigatorImpl

class ToolboxWindowTooltipContent(
    private val stateHolder: SaveableStateHolder,
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val modelState: State<ModelJson>,
    private val updateInfoState: State<UpdateInfo>
) {
    @Composable
    operator fun invoke(values: PaddingValues) {

        // The chain runs from TooltipHost to the per-screen saved state to the navigator's current
        // screen. Each layer is rebuilt on recomposition with the same constructor arguments.
        TooltipHost {
            ToolboxWindowSaveableContent(stateHolder, navigator, window, modelState, updateInfoState).invoke()
        }

    }

}
