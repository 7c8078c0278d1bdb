/*
 * Supplies a new SnackbarHostState on each call, usable as a rememberSaveable init lambda.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState

internal object SnackbarHostStateFactory : () -> SnackbarHostState {

    override fun invoke(): SnackbarHostState {
        return SnackbarHostState()
    }

}
