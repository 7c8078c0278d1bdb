package com.jetbrains.toolbox

import com.google.gson.Gson
import java.io.IOException
import java.net.Authenticator
import java.net.ProxySelector
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * One shared instance, since Gson may be used from several threads.
 */
private val gson = Gson()

/** A client that asks the proxy the settings choose at each request and gives it their login (see [SettingsManagerImpl]). */
fun httpClientBuilder(): HttpClient.Builder = HttpClient.newBuilder().proxy(ProxySelector.getDefault()).authenticator(Authenticator.getDefault())

/** GETs [url] and reads its JSON answer as [type]; an answer other than 200 throws an [IOException] naming [what]. */
fun <T> HttpClient.getJson(url: String, type: Class<T>, what: String): T {
    // send blocks the calling thread until the whole body is read, so callers run it on an IO
    // dispatcher.
    val response = send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString())
    // Only 200 counts as success; any other status, even another 2xx, throws.
    if (response.statusCode() != 200) throw IOException("$what: HTTP ${response.statusCode()}")
    return gson.fromJson(response.body(), type)
}
