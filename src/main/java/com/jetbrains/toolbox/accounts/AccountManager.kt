package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the account providers and the signed-in accounts.
 */
interface AccountManager {
    val providers: List<AccountProvider>

    /**
     * Accounts of the main sign-in provider only.
     */
    val accounts: StateFlow<List<JetBrainsAccount>>
}
