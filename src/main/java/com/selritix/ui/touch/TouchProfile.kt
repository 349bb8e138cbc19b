/*
 * Pairs a named landscape layout with an optional portrait layout and saves both in one JSON
 * object. A profile without its own portrait layout serves the landscape one in portrait until
 * withLayoutFor(true, …) sets one.
 */
package com.selritix.ui.touch

import org.json.JSONObject

data class TouchProfile(
    val name: String,
    val layout: TouchLayout,
    val portraitLayout: TouchLayout? = null,
) {
    fun layoutFor(portrait: Boolean): TouchLayout =
        if (portrait) portraitLayout ?: layout else layout

    fun withLayoutFor(portrait: Boolean, updated: TouchLayout): TouchProfile =
        if (portrait) copy(portraitLayout = updated) else copy(layout = updated)

    fun toJson(): JSONObject = JSONObject().apply {
        put("name", name)
        put("layout", layout.toJson())
        portraitLayout?.let { put("portraitLayout", it.toJson()) }
    }

    companion object {
        /**
         * A missing name becomes "Profile" and a missing layout becomes the landscape default. A
         * missing portraitLayout stays null rather than taking the portrait defaults.
         */
        fun fromJson(json: JSONObject): TouchProfile = TouchProfile(
            name = json.optString("name", "Profile"),
            layout = json.optJSONObject("layout")
                ?.let { TouchLayout.fromJson(it) }
                ?: TouchLayout.default(),
            portraitLayout = json.optJSONObject("portraitLayout")
                ?.let { TouchLayout.fromJson(it, portrait = true) },
        )
    }
}
