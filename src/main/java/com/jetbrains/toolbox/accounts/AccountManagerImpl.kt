/*
 * Builds the three account providers over the same settings, OS integration and data folder. It
 * exposes the signed-in accounts of the first provider only.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import kotlinx.coroutines.flow.StateFlow
import java.io.File

class AccountManagerImpl(
    settingsManager: SettingsManager,
    osIntegration: OSIntegrationManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : AccountManager {
    /**
     * Kept in a field so its accounts flow can be exposed below.
     */
    private val jba = JetBrainsAccountProviderImpl(settingsManager, osIntegration, dataDir)

    override val providers: List<AccountProvider> = listOf(
        jba,
        SpaceAccountProviderImpl(),
        ToolboxEnterpriseAccountProviderImpl(settingsManager, osIntegration, dataDir),
    )

    override val accounts: StateFlow<List<JetBrainsAccount>> = jba.accounts
}
