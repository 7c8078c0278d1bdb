/*
 * Keeps accounts and their tokens in a JSON file and mirrors them into two state flows. Sign-in
 * opens a session at the service, opens its page in the browser, and polls once a second until the
 * service gives a final answer. Every change goes through save, which replaces the whole saved
 * value, rewrites the file and republishes the accounts and the primary account. At start, each
 * stored token is checked against the service, and its account is marked active or inactive.
 */
package com.jetbrains.toolbox.accounts

import com.google.gson.Gson
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.AppSignals
import com.jetbrains.toolbox.httpClientBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * Accounts signed in through the sign-in service (address: [com.jetbrains.toolbox.datamodel.SelfSettings.accountServiceUrl]),
 * kept with their tokens in `<data>/accounts-<id>.json`.
 */
class JetBrainsAccountProviderImpl(
    private val settingsManager: SettingsManager,
    private val osIntegration: OSIntegrationManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
    override val id: String = "jba",
) : JetBrainsAccountProvider {
    /**
     * One stored account with its bearer token. The account may be null when the file lacks it,
     * and such entries are left out of accounts.
     */
    private data class Entry(val account: JetBrainsAccount? = null, val token: String = "")
    private data class Saved(val entries: List<Entry> = emptyList(), val primary: String? = null)
    private data class Session(val id: String = "", val url: String = "")
    private data class SignedIn(val token: String = "", val user: UserInfo? = null)

    private val file = File(dataDir, "accounts-$id.json")
    private val gson = Gson()
    private val client = httpClientBuilder().build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read once at construction. After that, only save changes it.
     */
    private var saved = if (file.exists()) gson.fromJson(file.readText(), Saved::class.java) else Saved()

    override val accounts = MutableStateFlow(saved.entries.mapNotNull { it.account })
    /**
     * primary() reads accounts, so accounts must be initialized before this line.
     */
    override val primaryAccount = MutableStateFlow(primary())

    /**
     * Read on every use, so a changed service address applies to the next request.
     */
    private val service get() = settingsManager.settings.accountServiceUrl

    init {
        // A token the service no longer knows marks its account as needing to sign in again.
        scope.launch {
            saved.entries.forEach { entry ->
                val code = try {
                    send(HttpRequest.newBuilder(URI("$service/user")).header("Authorization", "Bearer ${entry.token}")).statusCode()
                } catch (e: Exception) {
                    Logger.warn(e) { "Cannot reach the sign-in service" }
                    // One network failure ends the check for all remaining entries and leaves
                    // their active flags unchanged.
                    return@launch
                }
                // Any status other than 200, for example 401, marks the account inactive.
                entry.account?.let { setActive(it.id, code == 200) }
            }
        }
    }

    override suspend fun login() {
        try {
            // The session reply gives the id to poll and the page where the user signs in.
            val session = gson.fromJson(send(post("$service/session?provider=$id", "")).body(), Session::class.java)
            osIntegration.openUrl(session.url)
            while (true) {
                delay(1000)
                val response = send(HttpRequest.newBuilder(URI("$service/session?id=${session.id}")))
                // 202 means sign-in is still pending, so polling goes on.
                if (response.statusCode() == 202) continue
                // Any other status ends sign-in quietly, with nothing saved.
                if (response.statusCode() != 200) return
                val signedIn = gson.fromJson(response.body(), SignedIn::class.java)
                val user = signedIn.user ?: return
                // Replaces any entry with the same account id and makes this account primary.
                update(Entry(JetBrainsAccount(user.id, true, user), signedIn.token), user.id)
                return
            }
        } catch (e: IOException) {
            Logger.warn(e) { "Cannot reach the sign-in service" }
            // A connection failure is also shown to the user through the error signal.
            scope.launch { AppSignals.errors.fire(e.message ?: e.toString()) }
        }
    }

    override suspend fun logout(account: JetBrainsAccount) {
        val entry = saved.entries.firstOrNull { it.account?.id == account.id } ?: return
        // The account is removed locally first, so it is gone even when the service cannot be
        // reached. If it was the primary, the primary is cleared and primary() falls back to the
        // first remaining account.
        save(Saved(saved.entries - entry, saved.primary.takeIf { it != account.id }))
        try {
            // The token is sent as the request body.
            send(post("$service/logout", entry.token))
        } catch (e: Exception) {
            Logger.warn(e) { "Cannot reach the sign-in service" }
        }
    }

    /**
     * An id that matches no account makes primary() fall back to the first account.
     */
    override suspend fun switchAccount(account: JetBrainsAccount) = save(saved.copy(primary = account.id))

    override fun showManageAccountPage() {
        // The id is URL-encoded as UTF-8 before it is appended.
        osIntegration.openUrl("$service/manage?user=" + URLEncoder.encode(primaryAccount.value?.id.orEmpty(), Charsets.UTF_8))
    }

    /**
     * The saved primary if it still exists, otherwise the first account, or null when there are no
     * accounts.
     */
    private fun primary() = accounts.value.firstOrNull { it.id == saved.primary } ?: accounts.value.firstOrNull()

    /**
     * Drops any entry with the same account id before appending, so account ids stay unique in the
     * list.
     */
    @Synchronized
    private fun update(entry: Entry, primary: String?) =
        save(Saved(saved.entries.filter { it.account?.id != entry.account?.id } + entry, primary))

    /**
     * Only the matching account's active flag changes. Entries without an account are kept as they
     * are.
     */
    @Synchronized
    private fun setActive(id: String, active: Boolean) = save(saved.copy(entries = saved.entries.map {
        if (it.account?.id == id) it.copy(account = it.account.copy(active = active)) else it
    }))

    /**
     * Synchronized so the field, the file and both flows change together. update and setActive
     * call it under the same reentrant lock.
     */
    @Synchronized
    private fun save(value: Saved) {
        saved = value
        file.parentFile.mkdirs()
        file.writeText(gson.toJson(value))
        accounts.value = value.entries.mapNotNull { it.account }
        // Must come after the accounts assignment, because primary() reads accounts.value.
        primaryAccount.value = primary()
    }

    private fun post(url: String, body: String) = HttpRequest.newBuilder(URI(url)).POST(HttpRequest.BodyPublishers.ofString(body))

    /**
     * Runs the blocking send on the IO dispatcher and reads the body as text.
     */
    private suspend fun send(request: HttpRequest.Builder): HttpResponse<String> =
        withContext(Dispatchers.IO) { client.send(request.build(), HttpResponse.BodyHandlers.ofString()) }
}
