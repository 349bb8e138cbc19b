/*
 * Loads English and the chosen language from asset property files and looks texts up in the chosen
 * set first, then in English. The language code is kept in preferences and mirrored in observable
 * state, so composables that call str refresh when it changes.
 */
package com.selritix.i18n

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime
import java.util.Properties

/**
 * The app's texts by key, read from assets/i18n/<language>.properties. A key missing from the chosen
 * language falls back to English, and a key missing from both shows as the key itself.
 */
object I18n {
    private const val KEY = "ui.language"
    const val DEFAULT = "en"

    /** The chosen language code; composables reading texts through str() recompose when it changes. */
    val language = mutableStateOf(DEFAULT)
    var languages: List<String> = listOf(DEFAULT)
        private set
    private var english = Properties()
    private var chosen = Properties()

    fun load(ctx: Context) {
        languages = ctx.assets.list("i18n").orEmpty()
            .filter { it.endsWith(".properties") }.map { it.removeSuffix(".properties") }.sorted()
        english = read(ctx, DEFAULT)
        val code = MainActivityRuntime.prefs.getString(KEY, DEFAULT) ?: DEFAULT
        // For English, both references point to the same Properties.
        chosen = if (code == DEFAULT) english else read(ctx, code)
        language.value = code
    }

    fun setLanguage(ctx: Context, code: String) {
        MainActivityRuntime.prefs.edit().putString(KEY, code).apply()
        load(ctx)
    }

    fun get(key: String): String = chosen.getProperty(key) ?: english.getProperty(key) ?: key

    private fun read(ctx: Context, code: String) = Properties().apply {
        // Inside apply, load refers to Properties.load. A missing asset leaves the set empty, so
        // every lookup falls back.
        runCatching { ctx.assets.open("i18n/$code.properties").reader(Charsets.UTF_8).use { load(it) } }
    }
}

@Composable
fun str(key: String): String {
    // Read only to subscribe this composable to language changes.
    I18n.language.value
    return I18n.get(key)
}
