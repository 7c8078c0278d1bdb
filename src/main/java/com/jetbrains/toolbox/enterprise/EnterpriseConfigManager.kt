package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.Subscription

/**
 * Receives configurations offered by an organization's server and applies the accepted one.
 */
interface EnterpriseConfigManager {
    /**
     * Subscribes the handler, then starts one check for a new configuration.
     */
    fun proposeConfig(handler: suspend (SignedEnterpriseConfig) -> Unit): Subscription<SignedEnterpriseConfig>

    suspend fun acceptConfig(config: SignedEnterpriseConfig)
}
