/*
 * Starts a login through the injected account provider whenever this object is invoked as a
 * suspend function.
 */
package views

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.CoroutineScope

class AuthenticationWarningLogIn(
    private val jba: JetBrainsAccountProvider,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        jba.login()
    }
}
