/*
 * Supplies a composable lambda that shows a SnackbarHost for the given state and draws its
 * snackbars with dismissableSnackbar.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

internal val dismissableSnackbarHost: @Composable (SnackbarHostState) -> Unit = { state ->
    SnackbarHost(state, snackbar = dismissableSnackbar)
}
