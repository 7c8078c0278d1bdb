package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.StateFlow

/**
 * Signs in to and switches between the user's accounts.
 */
interface JetBrainsAccountProvider : AccountProvider {
    val accounts: StateFlow<List<JetBrainsAccount>>

    /**
     * The account in use, or null when no account is listed.
     */
    val primaryAccount: StateFlow<JetBrainsAccount?>

    suspend fun login()

    suspend fun logout(account: JetBrainsAccount)

    suspend fun switchAccount(account: JetBrainsAccount)

    fun showManageAccountPage()
}
