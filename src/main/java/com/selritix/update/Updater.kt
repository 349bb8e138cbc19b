/*
 * Checks the server for a newer release, downloads the package and starts the installer on it,
 * publishing every phase through one Compose state that the UI observes. check and download each
 * run as the single job on an IO scope, and a call made while that job is active is ignored.
 * release keeps the last offer so that cancel can return to it. cancel and later stop the job and
 * set the state themselves, and the job calls ensureActive before its last state write so a
 * stopped run never overwrites what they set.
 */
package com.selritix.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import com.selritix.BuildConfig
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The in-app updater: `<server>/updates/latest.json` = {"version","notes","apkUrl"} (apkUrl may be
 * relative to updates/); the package is downloaded into cacheDir and handed to the installer.
 */
object Updater {
    val state = mutableStateOf<UpdateState>(UpdateState.Idle)
    /** The release last found newer, which a download or its retry fetches. */
    var release: UpdateState.Available? = null
        private set
    /**
     * The SupervisorJob keeps one failed job from cancelling the scope, so later checks can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    fun check() {
        // Does nothing in builds without the updater flag, or while a check or a download is
        // running.
        if (!BuildConfig.IN_APP_UPDATER || job?.isActive == true) return
        state.value = UpdateState.Checking
        job = scope.launch {
            val next = try {
                // apkUrl is resolved against the "updates/" URL: "app.apk" becomes
                // <base>/updates/app.apk, and an absolute URL stays as it is. The trailing slash
                // matters, because without it a relative name would replace "updates" instead of
                // going under it.
                val o = JSONObject(ServerHttp.getText("updates/latest.json"))
                val v = o.getString("version")
                if (!isNewer(v, BuildConfig.VERSION_NAME)) UpdateState.UpToDate
                else UpdateState.Available(v, o.optString("notes"), URL(ServerHttp.url("updates/"), o.getString("apkUrl")).toString())
                    .also { release = it }
            } catch (e: Exception) {
                // Any failure, including a missing key, bad JSON or no server address, becomes an
                // Error carrying its message.
                UpdateState.Error(e.message ?: e.toString())
            }
            // If cancel or later ran meanwhile, this throws CancellationException and the state
            // they set stays in place.
            ensureActive()
            state.value = next
        }
    }

    /** Downloads [r] with progress into cacheDir/update.apk, then starts the installer on it. */
    fun download(ctx: Context, r: UpdateState.Available) {
        if (job?.isActive == true) return
        release = r
        state.value = UpdateState.Downloading(0)
        job = scope.launch {
            // A fixed name, so each download overwrites the previous package.
            val file = File(ctx.cacheDir, "update.apk")
            try {
                val c = ServerHttp.open(URL(r.apkUrl))
                try {
                    // contentLengthLong is -1 when the server sends no length. Progress then stays
                    // at 0 until the 100 written after the loop.
                    val total = c.contentLengthLong
                    c.inputStream.use { input ->
                        file.outputStream().use { out ->
                            val buf = ByteArray(64 * 1024)
                            var done = 0L
                            while (true) {
                                // Checking once per 64 KiB chunk lets cancel stop the download
                                // promptly. The CancellationException lands in the catch below,
                                // which deletes the partial file.
                                ensureActive()
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                done += n
                                // 3,000,000 of 12,000,000 bytes gives 25. The product is computed
                                // in Long, so large files do not overflow.
                                if (total > 0) state.value = UpdateState.Downloading((done * 100 / total).toInt())
                            }
                        }
                    }
                } finally {
                    c.disconnect()
                }
                state.value = UpdateState.Downloading(100)
                // NEW_TASK lets the installer be started from a Context that is not an Activity.
                ctx.startActivity(
                    Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
                // Once the installer has been handed the file, the state returns to the offer so
                // the user can start it again.
                state.value = r
            } catch (e: Exception) {
                // Removes a partial file. The ensureActive that follows makes a cancelled download
                // keep the state cancel set instead of showing an Error.
                file.delete()
                ensureActive()
                state.value = UpdateState.Error(e.message ?: e.toString())
            }
        }
    }

    /** Stops a check or a download; a stopped download returns to the release offer. */
    fun cancel() {
        job?.cancel()
        // A stopped download returns to the release offer, or to Idle if there is none. A stopped
        // check, or any other state, goes to Idle.
        state.value = if (state.value is UpdateState.Downloading) release ?: UpdateState.Idle else UpdateState.Idle
    }

    fun later() {
        // Unlike cancel, this always ends at Idle, dismissing any offer.
        job?.cancel()
        state.value = UpdateState.Idle
    }

    /** True when [v]'s number groups rank above [current]'s (release-20261001 > release-20260925). */
    internal fun isNewer(v: String, current: String): Boolean {
        // "1.10.0" against "1.9.2" compares [1,10,0] with [1,9,2], and 10 > 9 gives true. Missing
        // groups count as 0, so "1.2" against "1.2.0" gives false, and two strings without digits
        // also give false. BigInteger keeps long digit runs, such as dates, from overflowing.
        fun parts(s: String) = Regex("\\d+").findAll(s).map { it.value.toBigInteger() }.toList()
        val a = parts(v)
        val b = parts(current)
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0.toBigInteger() }
            val y = b.getOrElse(i) { 0.toBigInteger() }
            if (x != y) return x > y
        }
        return false
    }
}
