package com.jetbrains.toolbox

import kotlinx.coroutines.flow.StateFlow

/** Progress of a running action on a tool (install, update, uninstall...). */
interface ActionProgress {
    val shortTaskName: String
    val isCancelable: Boolean
    val isCancelled: Boolean

    /** Done fraction, 0..1. */
    val state: StateFlow<Float>

    fun type(): ProgressType

    suspend fun cancel()

    /** Calls [listener] whenever the task name or state changes. */
    fun onChanged(listener: suspend (Unit) -> Unit): Subscription<Unit>

    /**
     * How a progress is shown. The manager's own installs and updates always report VISIBLE.
     */
    enum class ProgressType {
        VISIBLE,
        HIDDEN,
    }
}
