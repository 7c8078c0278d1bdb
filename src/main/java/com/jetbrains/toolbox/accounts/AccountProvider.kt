package com.jetbrains.toolbox.accounts

/**
 * A service the user can sign in to.
 */
interface AccountProvider {
    /**
     * Identifies the provider, for example "jba" or "space".
     */
    val id: String
}
