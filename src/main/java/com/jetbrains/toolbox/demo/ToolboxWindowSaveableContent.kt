/*
 * Renders the screen content inside a SaveableStateProvider keyed by the current screen's id.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import navigation.NavigatorImpl

class ToolboxWindowSaveableContent(
    private val stateHolder: SaveableStateHolder,
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val modelState: State<ModelJson>,
    private val updateInfoState: State<UpdateInfo>
) {
    @Composable
    operator fun invoke() {
        // Each distinct screen id gets its own slot of saved state. Coming back to a screen with
        // the same id restores what rememberSaveable stored there.
        stateHolder.SaveableStateProvider(navigator.current.value.id) {
            ToolboxWindowNavigationContent(navigator, window, modelState, updateInfoState).invoke()
        }
    }

}
