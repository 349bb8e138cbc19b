/*
 * Serves a one-item news feed from a folder through FolderServer and checks the news screen loads
 * it. With the server stopped, a reload falls back to the saved copy, which is marked with
 * news.cached. Once the server runs again with a new item, a reload shows only the fresh feed.
 */
package com.selritix.ui.news

import com.selritix.AppTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.FolderServer
import java.io.File

class NewsTest : AppTest() {
    private val site by lazy { tmp.newFolder("site") }

    /**
     * Writes news/index.json with a single item titled [title] and starts the server on the
     * folder. The returned URL becomes server.baseUrl, so each call points the app at a server
     * that is running.
     */
    private fun serve(title: String) {
        File(site, "news/index.json").apply { parentFile!!.mkdirs() }.writeText(JSONObject().put("items", JSONArray().put(
            JSONObject().put("title", title).put("body", "All about $title").put("date", "2025-03-01"))).toString())
        app.getSharedPreferences("selritix", 0).edit().putString("server.baseUrl", FolderServer.start(site)).commit()
    }

    @After
    fun stopServer() = FolderServer.stop()

    @Test
    fun newsLoadsShowsTheSavedCopyWhenTheServerIsDownAndReloadRefreshes() {
        serve("First light")
        start()
        fromDrawer("news.title")
        waitFor("the feed") { shown("First light") && shown("All about First light") }
        assertFalse(shown(t("news.cached")))
        FolderServer.stop()
        tap(t("news.reload"))
        // With the server down, reload shows the saved copy and its news.cached mark.
        waitFor("the saved copy") { shown(t("news.cached")) }
        assertTrue(shown("First light"))
        serve("Second wind")
        tap(t("news.reload"))
        waitFor("the new feed") { shown("Second wind") && !shown(t("news.cached")) }
        assertFalse(shown("First light"))
    }
}
