/*
 * Defines a no-argument callable that, when invoked, starts the account manager's enterprise
 * login.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.AccountManager

import unnamed.enterprise

class InternalSectionLoginAction(
    private val accountManager: AccountManager,
) : () -> Unit {
    override fun invoke() {
        accountManager.enterprise.login()
    }
}
