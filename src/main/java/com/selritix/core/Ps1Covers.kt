/*
 * Fetches missing cover images one at a time over HTTP into the app's files dir, counting the
 * successes and reporting progress after each serial.
 */
package com.selritix.core

import android.content.Context
import com.selritix.runtime.MainActivityRuntime
import com.selritix.update.ServerHttp
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection

/** Cover art: filesDir/covers/<serial>.png, fetched from <server.baseUrl>/covers/<serial>.png. */
object Ps1Covers {
    fun coverFile(ctx: Context, serial: String): File = File(ctx.filesDir, "covers/$serial.png")

    /**
     * Downloads the covers of [serials] that are not on disk yet, reporting (done, total) after each;
     * returns how many were fetched. A cover the server lacks is skipped. Throws when no server is set,
     * and when covers are missing and none of them could be fetched.
     */
    fun downloadMissing(serials: List<String>, onProgress: (done: Int, total: Int) -> Unit): Int {
        ServerHttp.url("covers/") // fails at once when no server is set
        val ctx = MainActivityRuntime.appContext
        // Duplicate and blank serials are dropped, so the total counts each wanted cover once.
        val missing = serials.distinct().filter { it.isNotBlank() && !coverFile(ctx, it).exists() }
        var fetched = 0
        missing.forEachIndexed { i, serial ->
            val conn = ServerHttp.url("covers/$serial.png").openConnection() as HttpURLConnection
            try {
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val dst = coverFile(ctx, serial).apply { parentFile?.mkdirs() }
                    // The body is saved to a .tmp file first and renamed into place only after the
                    // copy ends, so an existing coverFile marks a finished download.
                    val tmp = File(dst.path + ".tmp")
                    // An I/O error here is not caught, so it ends the whole run once the
                    // connection is closed.
                    conn.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                    if (tmp.renameTo(dst)) fetched++
                }
            } finally {
                conn.disconnect()
            }
            onProgress(i + 1, missing.size)
        }
        // Three missing covers that all answer 404 end in an IOException, while no missing covers
        // at all returns 0.
        if (fetched == 0 && missing.isNotEmpty()) throw IOException()
        return fetched
    }
}
