/*
 * Fetches an organization's configuration in the background, checks its RSA signature and offers
 * it to subscribers when its payload differs from the stored one. acceptConfig checks the
 * configuration again, writes it to disk and asks the application manager to refresh the tools
 * list. The payload text is what gets verified, compared and parsed. All subscribers share one
 * Signal, so each proposeConfig call starts a new fetch whose result reaches every handler
 * subscribed so far.
 */
package com.jetbrains.toolbox.enterprise

import com.google.gson.Gson
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.getJson
import com.jetbrains.toolbox.httpClientBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.io.File
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * Proposes the organization's configuration from its server (address:
 * [com.jetbrains.toolbox.datamodel.SelfSettings.enterpriseConfigUrl]) when its signature verifies against the
 * organization server's public key and it differs from the accepted one, kept in `<data>/enterprise.json`.
 */
class EnterpriseConfigManagerImpl(
    private val settingsManager: SettingsManager,
    private val applicationManager: ApplicationManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : EnterpriseConfigManager {
    private val file = File(dataDir, "enterprise.json")
    private val gson = Gson()
    private val client = httpClientBuilder().build()
    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope for later fetches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val proposals = Signal<SignedEnterpriseConfig>()
    /**
     * Decoded once, when the manager is built; verifies() reuses it for every check.
     */
    private val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)))

    override fun proposeConfig(handler: suspend (SignedEnterpriseConfig) -> Unit): Subscription<SignedEnterpriseConfig> {
        val subscription = proposals.slot.subscribe(handler)
        scope.launch {
            val offered = try {
                withContext(Dispatchers.IO) {
                    client.getJson(settingsManager.settings.enterpriseConfigUrl + "/config", SignedEnterpriseConfig::class.java, "Configuration source")
                }
            } catch (e: Exception) {
                Logger.warn(e) { "Cannot read the organization's configuration" }
                return@launch
            }
            if (!verifies(offered)) {
                Logger.warn { "The organization's configuration is not signed by its server; ignored" }
                return@launch
            }
            // Replaces whatever config the server sent with the one parsed from the signed
            // payload, so acceptConfig's equality check passes for an unchanged proposal.
            val config = offered.copy(config = gson.fromJson(offered.payload, EnterpriseConfig::class.java))
            // Compares the payload text exactly, so the same configuration with different JSON
            // spacing is offered again.
            if (file.exists() && gson.fromJson(file.readText(), SignedEnterpriseConfig::class.java).payload == config.payload) return@launch
            proposals.fire(config)
        }
        return subscription
    }

    override suspend fun acceptConfig(config: SignedEnterpriseConfig) {
        // Rejects a config whose signature fails or whose config no longer equals its parsed
        // payload, such as a copy with a changed company; nothing is written then.
        if (!verifies(config) || gson.fromJson(config.payload, EnterpriseConfig::class.java) != config.config) return
        withContext(Dispatchers.IO) {
            file.parentFile.mkdirs()
            // Stores the whole signed config; proposeConfig later reads it back to compare
            // payloads.
            file.writeText(gson.toJson(config))
        }
        applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED)
    }

    /**
     * Checks a SHA256withRSA signature over the payload's UTF-8 bytes. A signature that is not
     * valid Base64, or any other exception, counts as a failure.
     */
    private fun verifies(config: SignedEnterpriseConfig) = try {
        Signature.getInstance("SHA256withRSA").run {
            initVerify(publicKey)
            update(config.payload.toByteArray(Charsets.UTF_8))
            verify(Base64.getDecoder().decode(config.signature))
        }
    } catch (e: Exception) {
        false
    }

    private companion object {
        /** Public key of the organization's configuration server (X.509, Base64). */
        const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsmTP+m2DBvjDncZIvRrWnc//60GZV3zMJq0Mdep3duFP2jFx2jd+Xu8fj8/Nx+HfEnSPeUuh+bHUF98IiC6YBtuN379DSx+lFOIbuAv2fz3uicvT5AQJXeedSaKDwCTdF/vDeyiQE0qG6CQiQeHIflVz6MFiB+uuUOVxa82B43MEqNkcB4r7qGGf8cQXvBmcZwfpGiBwvNt6CNtjZCWscVgiEWWGzb9EU8i6LS6aLTn+HlDgeNk6MkBGkJi2enuMpkAUJd2SRo+cqpfId1q890HN8eEaxEdLqqydMCAAebKe6Z3SLcbeJ+fw+y8rwBR8D/YkabrRk3SgqAwaixKWtwIDAQAB"
    }
}
