/*
 * Builds URLs on the server base address kept in preferences and runs plain GETs that throw
 * IOException when no address is set or the status is not 200. Callers either pair url with open
 * or use getText, which does both and reads the body as text.
 */
package com.selritix.update

import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** HTTP GET against the server address setting `server.baseUrl` (news, covers, drivers, shader packs, updates). */
object ServerHttp {
    const val KEY = "server.baseUrl"

    /** The URL of [path] on the server, or an IOException naming the missing setting. */
    fun url(path: String): URL {
        // Trailing slashes are trimmed, so a base ending in "/" still joins the path with exactly
        // one slash.
        val base = MainActivityRuntime.prefs.getString(KEY, "").orEmpty().trim().trimEnd('/')
        if (base.isEmpty()) throw IOException(I18n.get("net.noServer"))
        return URL("$base/$path")
    }

    /** Opens [url] for reading; a status other than 200 throws. */
    fun open(url: URL): HttpURLConnection = (url.openConnection() as HttpURLConnection).apply {
        // These timeouts are set before responseCode is read, and reading it is what sends the
        // request, so they apply to the connect and to the wait for the status.
        connectTimeout = 8000
        readTimeout = 15000
        if (responseCode != HttpURLConnection.HTTP_OK) {
            disconnect()
            throw IOException("HTTP $responseCode")
        }
    }

    /**
     * Disconnects in finally, whether the read succeeds or throws.
     */
    fun getText(path: String): String = open(url(path)).let { c -> try { c.inputStream.reader().readText() } finally { c.disconnect() } }
}
