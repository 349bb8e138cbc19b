// Stands in for the remote servers the app's clients fetch from (news, covers, GPU drivers, shader
// packs, updates): serves a folder over HTTP on 127.0.0.1. A folder path serves its index.json.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection

object FolderServer {
    private var server: HttpServer? = null

    /** Serves [folder] on a free port and returns the base URL, e.g. http://127.0.0.1:PORT. */
    @JvmStatic
    @Synchronized
    fun start(folder: File): String {
        stop()
        val root = folder.canonicalFile
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex -> try { serve(root, ex) } finally { ex.close() } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(root: File, ex: HttpExchange) {
        var file = File(root, ex.requestURI.path).canonicalFile
        if (file.isDirectory) file = File(file, "index.json")
        val head = ex.requestMethod == "HEAD"
        val code = when {
            !head && ex.requestMethod != "GET" -> 405
            !file.path.startsWith(root.path + File.separator) -> 403
            !file.isFile -> 404
            else -> 200
        }
        if (code == 200) {
            val type = if (file.name.endsWith(".json")) "application/json" else URLConnection.guessContentTypeFromName(file.name)
            ex.responseHeaders.add("Content-Type", type ?: "application/octet-stream")
        }
        if (code != 200 || head) {
            ex.sendResponseHeaders(code, -1)
            return
        }
        ex.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(ex.responseBody) }
    }
}
