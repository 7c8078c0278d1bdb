package com.jetbrains.toolbox.demo

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState

/**
 * A predicate that is true for every value except a SwipeableState.
 */
@OptIn(ExperimentalMaterialApi::class)
internal object CanBeSaved : (Any) -> Boolean {

    // Swipeable states are not saved in the registry
    override fun invoke(`value`: Any): Boolean {
        return `value` !is SwipeableState<*>
    }
}
