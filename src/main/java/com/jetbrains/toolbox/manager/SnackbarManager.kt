package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SnackbarInfo

/**
 * Shows in-app notifications.
 */
interface SnackbarManager {
    /** True when the user took the action, false when dismissed, null when the same message is already shown. */
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?
}
