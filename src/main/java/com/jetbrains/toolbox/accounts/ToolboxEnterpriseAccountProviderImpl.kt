package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/** Signs in to the organization through the sign-in service; its accounts are kept apart from the user's own. */
class ToolboxEnterpriseAccountProviderImpl(
    settingsManager: SettingsManager,
    osIntegration: OSIntegrationManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : ToolboxEnterpriseAccountProvider {
    /**
     * A separate instance with id "enterprise". Its accounts live in accounts-enterprise.json, and
     * its sessions are opened with provider=enterprise.
     */
    private val signIn = JetBrainsAccountProviderImpl(settingsManager, osIntegration, dataDir, "enterprise")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val id get() = signIn.id

    override fun login() {
        // Runs on its own scope, so the caller is not told when sign-in ends or fails.
        scope.launch { signIn.login() }
    }
}
