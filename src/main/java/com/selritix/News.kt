/*
 * Fetches the news list from the server and keeps the raw JSON in filesDir/news.json. fetch serves
 * the saved copy when it is fresh or when the server fails. The new text is written only after it
 * has parsed, so a malformed response never replaces a good copy. Items missing fields get empty
 * strings, and a blank link becomes null.
 */
package com.selritix

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.selritix.runtime.MainActivityRuntime
import com.selritix.update.ServerHttp
import java.io.File
import org.json.JSONObject

/** The news feed: `<server>/news/index.json` = {"items":[{"title","body","date","link"}]}, kept in news.json for offline use. */
object News {
    data class Item(val title: String, val body: String, val date: String, val link: String?)

    class Result(val items: List<Item>, val fromCache: Boolean)

    private const val FRESH_MS = 10 * 60_000L

    /** Blocking. The saved copy answers while younger than 10 minutes (unless [force]) and when the server fails. */
    fun fetch(ctx: Context, force: Boolean): Result {
        val cache = File(ctx.filesDir, "news.json")
        // Age comes from the file's modification time; with FRESH_MS at 600000, a copy written 9
        // minutes ago is reused.
        if (!force && cache.isFile && System.currentTimeMillis() - cache.lastModified() < FRESH_MS) {
            return Result(parse(cache.readText()), true)
        }
        val (text, items) = try {
            ServerHttp.getText("news/index.json").let { it to parse(it) }
        } catch (e: Exception) {
            // Without a saved copy, the server error reaches the caller.
            if (!cache.isFile) throw e
            return Result(parse(cache.readText()), true)
        }
        cache.writeText(text)
        return Result(items, false)
    }

    private fun parse(text: String): List<Item> {
        val arr = JSONObject(text).getJSONArray("items")
        return List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            Item(o.optString("title"), o.optString("body"), o.optString("date"), o.optString("link").ifBlank { null })
        }
    }

    /** Opens [url] in the app that views it; false when none could be started. */
    @JvmStatic
    fun onNewsLink(url: String): Boolean {
        val ctx = MainActivityRuntime.instance ?: return false
        // Starting the activity can throw when no app handles the URL, which turns into false.
        return runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.isSuccess
    }
}
