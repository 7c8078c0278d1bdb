// Stands in for the account sign-in service: the browser pages to sign in, register and manage an account, the
// sign-in session the program polls until the user has signed in in the browser, and the token check.
// Accounts live in memory while the server runs. It grants no licence: every account's licenseId is empty.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object SignIn {
    private const val SESSION_MILLIS = 10 * 60 * 1000L

    private class User(val id: String, val fullName: String, val email: String, val passwordHash: String)

    private class Session(val provider: String, val created: Long = System.currentTimeMillis()) {
        @Volatile
        var token: String? = null
    }

    private val gson = Gson()
    private val users = ConcurrentHashMap<String, User>() // by e-mail
    private val sessions = ConcurrentHashMap<String, Session>()
    private val tokens = ConcurrentHashMap<String, User>()

    fun register(server: HttpServer) {
        // POST: opens a sign-in session; GET ?id=: 202 while the user has not signed in, then the token and user.
        server.createContext("/account/session") { exchange ->
            val params = exchange.params()
            if (exchange.requestMethod == "POST") {
                val id = UUID.randomUUID().toString()
                sessions[id] = Session(params["provider"].orEmpty())
                exchange.answer(200, gson.toJson(mapOf("id" to id, "url" to "${exchange.origin()}/account/login?session=$id")))
                return@createContext
            }
            val id = params["id"].orEmpty()
            val session = sessions[id]?.takeIf { System.currentTimeMillis() - it.created < SESSION_MILLIS }
            val token = session?.token
            when {
                session == null -> exchange.answer(404, "{}").also { sessions.remove(id) }
                token == null -> exchange.answer(202, "{}")
                else -> {
                    sessions.remove(id)
                    exchange.answer(200, gson.toJson(mapOf("token" to token, "user" to userJson(tokens.getValue(token)))))
                }
            }
        }
        server.createContext("/account/login") { exchange ->
            val params = exchange.params()
            if (exchange.requestMethod != "POST") return@createContext exchange.page(form("Sign in", "login", params["session"], false))
            val user = users[params["email"].orEmpty().trim().lowercase()]
            if (user == null || user.passwordHash != hash(params["password"].orEmpty()))
                return@createContext exchange.page("<p>Wrong e-mail or password.</p>" + form("Sign in", "login", params["session"], false), 401)
            exchange.signedIn(user, params["session"])
        }
        server.createContext("/account/register") { exchange ->
            val params = exchange.params()
            if (exchange.requestMethod != "POST") return@createContext exchange.page(form("Create an account", "register", params["session"], true))
            val email = params["email"].orEmpty().trim().lowercase()
            if ('@' !in email || params["password"].isNullOrEmpty() || users.containsKey(email))
                return@createContext exchange.page("<p>Enter a new e-mail address and a password.</p>" + form("Create an account", "register", params["session"], true), 400)
            val user = User(UUID.randomUUID().toString(), params["name"].orEmpty().trim(), email, hash(params["password"]!!))
            users[email] = user
            exchange.signedIn(user, params["session"])
        }
        // The program checks a token with "Authorization: Bearer <token>"; a 401 names that scheme, as HTTP asks.
        server.createContext("/account/user") { exchange ->
            val user = tokens[exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")]
            exchange.responseHeaders.set("WWW-Authenticate", "Bearer")
            if (user == null) exchange.answer(401, "{}") else exchange.answer(200, gson.toJson(userJson(user)))
        }
        // POST body: the token to revoke.
        server.createContext("/account/logout") { exchange ->
            tokens.remove(exchange.requestBody.readBytes().toString(Charsets.UTF_8).trim())
            exchange.answer(204, "")
        }
        server.createContext("/account/manage") { exchange ->
            val user = users.values.firstOrNull { it.id == exchange.params()["user"] }
            if (user == null) exchange.page("<p>No such account.</p>", 404)
            else exchange.page("<h1>${user.fullName.html()}</h1><p>${user.email.html()}</p><p>Licences: none</p>")
        }
    }

    private fun userJson(user: User) = mapOf("id" to user.id, "licenseId" to "", "fullName" to user.fullName, "email" to user.email)

    private fun HttpExchange.signedIn(user: User, sessionId: String?) {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        val session = sessions[sessionId.orEmpty()]
        session?.token = token
        page("<p>Signed in as ${user.email.html()}" + (if (session != null) " to ${session.provider.html()}. You can close this page." else ".") + "</p>")
    }

    private fun form(title: String, action: String, session: String?, withName: Boolean) = """
        <h1>$title</h1>
        <form method="post" action="/account/$action">
        <input type="hidden" name="session" value="${session.orEmpty().html()}">
        ${if (withName) "<p>Name <input name=\"name\"></p>" else ""}
        <p>E-mail <input name="email"></p>
        <p>Password <input type="password" name="password"></p>
        <p><button type="submit">$title</button></p>
        </form>
        ${if (withName) "" else "<p><a href=\"/account/register?session=${session.orEmpty().html()}\">Create an account</a></p>"}
    """.trimIndent()

    private fun HttpExchange.page(body: String, code: Int = 200) =
        answer(code, "<!DOCTYPE html><html><body>$body</body></html>", "text/html; charset=utf-8")

    private fun String.html() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun hash(password: String) =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
}
