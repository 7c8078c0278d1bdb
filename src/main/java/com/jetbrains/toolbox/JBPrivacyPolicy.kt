package com.jetbrains.toolbox

/** The user agreement shown on first start. */
interface JBPrivacyPolicy {
    /**
     * Records the user's answer to the agreement.
     */
    suspend fun accept(accepted: Boolean)

    fun isAccepted(): Boolean
}
