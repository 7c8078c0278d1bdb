/*
 * Wraps the DismissableSnackbar composable as a lambda value that can fill a snackbar slot.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

internal val dismissableSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    DismissableSnackbar(data)
}
