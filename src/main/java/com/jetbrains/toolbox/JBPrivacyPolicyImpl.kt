package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.StorageManager

/** Keeps whether the user agreement was accepted in the [Storage]. */
class JBPrivacyPolicyImpl(private val storageManager: StorageManager) : JBPrivacyPolicy {
    /**
     * Stores the answer as given, so false clears an earlier acceptance.
     */
    override suspend fun accept(accepted: Boolean) = storageManager.update { it.privacyPolicyAccepted = accepted }

    override fun isAccepted(): Boolean = storageManager.storage.privacyPolicyAccepted
}
