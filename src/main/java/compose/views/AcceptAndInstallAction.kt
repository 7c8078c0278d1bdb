/*
 * Accepts the license agreement, if one is given, and then installs the chosen build in a
 * background coroutine; navigation back happens either way. The two manager calls run in order, so
 * installation starts only after acceptance completes.
 */
package compose.views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import compose.navigation.Navigator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class AcceptAndInstallAction(
    private val licenseAgreement: LicenseAgreement?,
    private val navigator: Navigator,
    private val applicationManager: ApplicationManager,
    private val toolAndItem: ToolAndItem,
) : () -> Unit {
    override fun invoke() {
        if (licenseAgreement != null) {
            GlobalScope.launch {
                applicationManager.acceptLicenseAgreement(licenseAgreement)
                applicationManager.installApplication(
                    toolAndItem.tool.feedItem.applicationType,
                    toolAndItem.item.build
                )
            }
        }
        // Runs right after the launch without waiting for it, and also when there is no agreement.
        navigator.back()
    }
}
