/*
 * Coroutine body that asks the application manager to schedule an applications list refresh.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason
import kotlinx.coroutines.CoroutineScope

/**
 * The refresh is tagged as user-requested.
 */
internal fun refreshApplicationsAction(applicationManager: ApplicationManager): suspend CoroutineScope.() -> Unit = {
    applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
}
