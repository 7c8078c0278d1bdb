package com.jetbrains.toolbox.accounts

/**
 * Signs in to the organization's server.
 */
interface ToolboxEnterpriseAccountProvider : AccountProvider {
    /**
     * Not suspending, so callers cannot wait for sign-in to finish.
     */
    fun login()
}
