/*
 * Holds an ordered list of touch button settings and converts it to and from a JSON object with a
 * single "buttons" array. Loading goes through fromJson, which reads the saved buttons it can
 * parse and then adds every default button whose id was not saved, so an older saved layout still
 * gets buttons it lacks. Two built-in layouts, landscape and portrait, come from default and
 * defaultPortrait, and defaultFor picks between them by the orientation flag. The portrait layout
 * borrows the landscape entries it does not list.
 */
package com.selritix.ui.touch

import org.json.JSONArray
import org.json.JSONObject

/**
 * The list order is the order written to JSON, and fromJson keeps that order for the saved entries
 * it reads back.
 */
data class TouchLayout(val buttons: List<TouchButtonCfg>) {

    /**
     * Only the buttons array is written and the orientation is not stored, so the caller must pass
     * the same portrait flag to fromJson to get the right defaults for absent buttons.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        val arr = JSONArray()
        buttons.forEach { arr.put(it.toJson()) }
        put("buttons", arr)
    }

    companion object {
        /**
         * The portrait flag only chooses which default layout supplies the fallback and missing
         * buttons. Saved positions are used as read, whatever the flag.
         */
        fun fromJson(json: JSONObject, portrait: Boolean = false): TouchLayout {
            // A missing or non-array "buttons" key gives the whole default layout of that
            // orientation, never an empty one.
            val arr = json.optJSONArray("buttons") ?: return defaultFor(portrait)
            // Entries that are not JSON objects, or for which TouchButtonCfg.fromJson returns
            // null, are skipped without failing the load. Such a button then comes back from the
            // defaults unless its id is saved in another entry.
            val loaded = buildList {
                for (i in 0 until arr.length()) {
                    arr.optJSONObject(i)?.let { obj ->
                        TouchButtonCfg.fromJson(obj)?.let { add(it) }
                    }
                }
            }
            // Merge: keep loaded buttons in their saved order, then append
            // any buttons from the default layout that are absent from
            // the saved profile.
            val loadedIds = loaded.map { it.id }.toSet()
            // Matching is by id only. Duplicate saved ids are kept as they are. An empty saved
            // array gets all 25 defaults. Missing buttons take the orientation's default positions.
            val missing = defaultFor(portrait).buttons.filter { it.id !in loadedIds }
            // Example: a saved array holding DPAD then CROSS yields DPAD, CROSS, and then the
            // other 23 default buttons in their default order.
            return TouchLayout(loaded + missing)
        }

        /**
         * Every entry here has normX and normY between 0 and 1 and sizeDp between 42 and 150. Each
         * call builds a new list.
         */
        fun default(): TouchLayout = TouchLayout(listOf(
            TouchButtonCfg(TouchButtonId.DPAD,     normX = 0.10f, normY = 0.55f, sizeDp = 150f),
            TouchButtonCfg(TouchButtonId.TRIANGLE, normX = 0.86f, normY = 0.45f, sizeDp = 58f),
            TouchButtonCfg(TouchButtonId.SQUARE,   normX = 0.80f, normY = 0.55f, sizeDp = 58f),
            TouchButtonCfg(TouchButtonId.CIRCLE,   normX = 0.92f, normY = 0.55f, sizeDp = 58f),
            TouchButtonCfg(TouchButtonId.CROSS,    normX = 0.86f, normY = 0.65f, sizeDp = 58f),
            TouchButtonCfg(TouchButtonId.L2,       normX = 0.08f, normY = 0.10f, sizeDp = 56f),
            TouchButtonCfg(TouchButtonId.L1,       normX = 0.08f, normY = 0.23f, sizeDp = 56f),
            TouchButtonCfg(TouchButtonId.R2,       normX = 0.92f, normY = 0.10f, sizeDp = 56f),
            TouchButtonCfg(TouchButtonId.R1,       normX = 0.92f, normY = 0.23f, sizeDp = 56f),
            TouchButtonCfg(TouchButtonId.SELECT,   normX = 0.45f, normY = 0.92f, sizeDp = 48f),
            TouchButtonCfg(TouchButtonId.START,    normX = 0.55f, normY = 0.92f, sizeDp = 48f),
            // Function buttons start disabled.
            TouchButtonCfg(TouchButtonId.FAST_FORWARD, normX = 0.30f, normY = 0.40f, sizeDp = 44f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO1,       normX = 0.40f, normY = 0.40f, sizeDp = 42f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO2,       normX = 0.48f, normY = 0.40f, sizeDp = 42f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO3,       normX = 0.56f, normY = 0.40f, sizeDp = 42f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO4,       normX = 0.64f, normY = 0.40f, sizeDp = 42f, enabled = false),
            TouchButtonCfg(TouchButtonId.SAVE_STATE,   normX = 0.30f, normY = 0.54f, sizeDp = 44f, enabled = false),
            TouchButtonCfg(TouchButtonId.LOAD_STATE,   normX = 0.38f, normY = 0.54f, sizeDp = 44f, enabled = false),
            TouchButtonCfg(TouchButtonId.SCREENSHOT,   normX = 0.46f, normY = 0.54f, sizeDp = 44f, enabled = false),
            // Sticks: bottom row, mirrored left/right
            TouchButtonCfg(TouchButtonId.L_STICK,  normX = 0.28f, normY = 0.80f, sizeDp = 130f),
            TouchButtonCfg(TouchButtonId.R_STICK,  normX = 0.72f, normY = 0.80f, sizeDp = 130f),
            TouchButtonCfg(TouchButtonId.L3,       normX = 0.18f, normY = 0.93f, sizeDp = 42f),
            TouchButtonCfg(TouchButtonId.R3,       normX = 0.82f, normY = 0.93f, sizeDp = 42f),
            // Pause button: top-right
            TouchButtonCfg(TouchButtonId.PAUSE,    normX = 0.83f, normY = 0.055f, sizeDp = 48f),
            TouchButtonCfg(TouchButtonId.PRESSURE,     normX = 0.10f, normY = 0.78f, sizeDp = 44f, enabled = false),
        ))
        /**
         * The result is the 20 listed entries in this order, followed by SAVE_STATE, LOAD_STATE,
         * SCREENSHOT, PAUSE and PRESSURE from default(), 25 buttons in all.
         */
        fun defaultPortrait(): TouchLayout {
            // Portrait positions; buttons not listed here keep their landscape default positions.
            val portrait = listOf(
                TouchButtonCfg(TouchButtonId.L2,         normX = 0.13f, normY = 0.370f, sizeDp = 56f),
                TouchButtonCfg(TouchButtonId.L1,         normX = 0.13f, normY = 0.460f, sizeDp = 56f),
                TouchButtonCfg(TouchButtonId.R2,         normX = 0.87f, normY = 0.370f, sizeDp = 56f),
                TouchButtonCfg(TouchButtonId.R1,         normX = 0.87f, normY = 0.460f, sizeDp = 56f),
                TouchButtonCfg(TouchButtonId.L_STICK,    normX = 0.19f, normY = 0.620f, sizeDp = 150f),
                TouchButtonCfg(TouchButtonId.TRIANGLE,   normX = 0.75f, normY = 0.550f, sizeDp = 58f),
                TouchButtonCfg(TouchButtonId.SQUARE,     normX = 0.61f, normY = 0.620f, sizeDp = 58f),
                TouchButtonCfg(TouchButtonId.CIRCLE,     normX = 0.89f, normY = 0.620f, sizeDp = 58f),
                TouchButtonCfg(TouchButtonId.CROSS,      normX = 0.75f, normY = 0.690f, sizeDp = 58f),
                TouchButtonCfg(TouchButtonId.DPAD,       normX = 0.21f, normY = 0.810f, sizeDp = 150f),
                TouchButtonCfg(TouchButtonId.R_STICK,    normX = 0.72f, normY = 0.810f, sizeDp = 150f),
                TouchButtonCfg(TouchButtonId.SELECT,     normX = 0.41f, normY = 0.940f, sizeDp = 48f),
                TouchButtonCfg(TouchButtonId.START,      normX = 0.57f, normY = 0.940f, sizeDp = 48f),
                TouchButtonCfg(TouchButtonId.L3,         normX = 0.10f, normY = 0.940f, sizeDp = 44f),
                TouchButtonCfg(TouchButtonId.R3,         normX = 0.90f, normY = 0.940f, sizeDp = 44f),
            // Function buttons row near y=0.36, disabled by default.
            TouchButtonCfg(TouchButtonId.FAST_FORWARD, normX = 0.30f, normY = 0.360f, sizeDp = 44f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO1,       normX = 0.40f, normY = 0.360f, sizeDp = 42f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO2,       normX = 0.48f, normY = 0.360f, sizeDp = 42f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO3,       normX = 0.56f, normY = 0.360f, sizeDp = 42f, enabled = false),
            TouchButtonCfg(TouchButtonId.MACRO4,       normX = 0.64f, normY = 0.360f, sizeDp = 42f, enabled = false),
            )
            val portraitIds = portrait.map { it.id }.toSet()
            // Because this calls default(), a button added to the landscape list also appears in
            // portrait without a change here.
            val missing = default().buttons.filter { it.id !in portraitIds }
            return TouchLayout(portrait + missing)
        }

        /**
         * fromJson uses this to choose its fallback and fill-in buttons, and each call builds a
         * new layout.
         */
        fun defaultFor(portrait: Boolean): TouchLayout =
            if (portrait) defaultPortrait() else default()
    }
}
