/*
 * Holds the touch overlay's state as Compose state objects, so UI that reads them recomposes on
 * change, and persists settings through MainActivityRuntime.prefs. Boolean and int settings
 * register their pref key when declared. load copies saved values over those defaults, and the set
 * overloads write one back by finding the key for the given state object. Layout edits replace the
 * whole profile list and save it as a JSON array together with the active index. Macro key lists
 * are stored per button as comma-separated pad codes.
 */
package com.selritix.ui.touch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import org.json.JSONArray

/**
 * The touch overlay's state: settings and layout profiles kept in prefs (profiles as TouchProfile
 * JSON, each with its own landscape and portrait layout), and what is on screen right now.
 */
object TouchControls {
    private const val PROFILES = "touch.profiles"
    private const val ACTIVE = "touch.activeProfile"
    private const val MACRO = "touch.macro."
    private const val SENSITIVITY = "touch.gesture.sensitivity"

    /**
     * Must be declared before the settings below, whose initializers add to these maps while the
     * object is being initialised.
     */
    private val flags = LinkedHashMap<String, MutableState<Boolean>>()
    private val numbers = LinkedHashMap<String, MutableIntState>()
    /**
     * Returns the state and records it under key, so load and set can reach it by key or by
     * identity.
     */
    private fun flag(key: String, def: Boolean) = mutableStateOf(def).also { flags[key] = it }
    private fun number(key: String, def: Int) = mutableIntStateOf(def).also { numbers[key] = it }

    /** Whether the overlay is drawn over a running game at all. */
    val shown = flag("touch.shown", true)
    val gridSnap = flag("touch.gridSnap", true)
    val floatingStick = flag("touch.floatingStick", false)
    /** Buttons latch: one tap presses, the next releases. */
    val tapToHold = flag("touch.tapToHold", false)
    /** Each half of the screen is a floating stick (left / right). */
    val halfScreenSticks = flag("touch.halfScreenSticks", false)
    /** Device rotation drives the right stick. */
    val gyro = flag("touch.gyro", false)
    val gestureEnabled = flag("touch.gestures", false)
    val gestureDoubleTapHold = flag("touch.gesture.doubleTapHold", false)
    /** Seconds without a touch before the buttons hide; 0 = never. */
    val autoHideSeconds = number("touch.autoHide", 0)
    /** Pad codes sent by gestures; 0 = none. */
    val gestureSwipeUp = number("touch.gesture.up", 0)
    val gestureSwipeDown = number("touch.gesture.down", 0)
    val gestureSwipeLeft = number("touch.gesture.left", 0)
    val gestureSwipeRight = number("touch.gesture.right", 0)
    val gestureDoubleTap = number("touch.gesture.doubleTap", 0)
    /** Swipe distance as a fraction of the overlay's short edge. */
    val gestureSwipeSensitivity = mutableFloatStateOf(0.15f)

    val visible = mutableStateOf(true)
    val editMode = mutableStateOf(false)
    val selectedButton = mutableStateOf<TouchButtonId?>(null)
    val portrait = mutableStateOf(false)
    /** True while the PRESSURE button is held: digital buttons go at half pressure. */
    val pressure = mutableStateOf(false)
    /** Bumped by every touch; restarts the auto-hide countdown. */
    val interaction = mutableIntStateOf(0)
    val profiles = mutableStateOf(listOf(defaultProfile()))
    val activeProfile = mutableIntStateOf(0)
    private val heldMacros = HashSet<String>()

    fun load() {
        val p = MainActivityRuntime.prefs
        // The current value is the default, so keys never saved keep their declared default.
        flags.forEach { (k, s) -> s.value = p.getBoolean(k, s.value) }
        numbers.forEach { (k, s) -> s.intValue = p.getInt(k, s.intValue) }
        gestureSwipeSensitivity.floatValue = p.getFloat(SENSITIVITY, gestureSwipeSensitivity.floatValue)
        val saved = runCatching {
            // A missing string fails the !! and bad JSON throws; either case, or an empty array,
            // falls back to the single default profile.
            val arr = JSONArray(p.getString(PROFILES, null)!!)
            List(arr.length()) { TouchProfile.fromJson(arr.getJSONObject(it)) }
        }.getOrNull()?.takeIf { it.isNotEmpty() }
        profiles.value = saved ?: listOf(defaultProfile())
        // Clamped so that a stale saved index can't point past the loaded list.
        activeProfile.intValue = p.getInt(ACTIVE, 0).coerceIn(0, profiles.value.lastIndex)
    }

    fun set(state: MutableState<Boolean>, on: Boolean) {
        state.value = on
        // Matches by identity; a state not made by flag has no entry, and first throws.
        flags.entries.first { it.value === state }.let { MainActivityRuntime.prefs.edit().putBoolean(it.key, on).apply() }
    }

    fun set(state: MutableIntState, value: Int) {
        state.intValue = value
        numbers.entries.first { it.value === state }.let { MainActivityRuntime.prefs.edit().putInt(it.key, value).apply() }
    }

    fun setSwipeSensitivity(value: Float) {
        gestureSwipeSensitivity.floatValue = value
        MainActivityRuntime.prefs.edit().putFloat(SENSITIVITY, value).apply()
    }

    private fun defaultProfile() =
        TouchProfile(I18n.get("touch.profiles.default"), TouchLayout.default(), TouchLayout.defaultPortrait())

    /**
     * Clamped for reads: index 5 with 3 profiles reads profile 2.
     */
    val profile: TouchProfile get() = profiles.value[activeProfile.intValue.coerceIn(0, profiles.value.lastIndex)]

    /** The active profile's layout for the current orientation. */
    val layout: TouchLayout get() = profile.layoutFor(portrait.value)

    /**
     * Only buttons with the matching id change. The new layout then replaces the active profile's
     * layout for the current orientation and is saved.
     */
    fun updateButton(id: TouchButtonId, transform: (TouchButtonCfg) -> TouchButtonCfg) =
        putLayout(TouchLayout(layout.buttons.map { if (it.id == id) transform(it) else it }))

    /** Puts the current orientation's default layout back into the active profile. */
    fun resetLayout() = putLayout(TouchLayout.defaultFor(portrait.value))

    private fun putLayout(l: TouchLayout) {
        profiles.value = profiles.value.toMutableList().also {
            // Builds a new list instead of mutating the old one, so readers of profiles see the
            // change.
            it[activeProfile.intValue] = profile.withLayoutFor(portrait.value, l)
        }
        saveProfiles()
    }

    fun selectProfile(index: Int) {
        // Wraps around: with 3 profiles, 3 selects 0 and -1 selects 2. The toolbar relies on this
        // to cycle with +1.
        activeProfile.intValue = index.mod(profiles.value.size)
        saveProfiles()
    }

    /** A copy of the active profile under [name], made active. */
    fun addProfile(name: String) {
        // The copy carries both orientation layouts, and selectProfile then saves the list.
        profiles.value = profiles.value + profile.copy(name = name)
        selectProfile(profiles.value.lastIndex)
    }

    private fun saveProfiles() {
        val arr = JSONArray().apply { profiles.value.forEach { put(it.toJson()) } }
        MainActivityRuntime.prefs.edit().putString(PROFILES, arr.toString())
            .putInt(ACTIVE, activeProfile.intValue).apply()
    }

    /** Pad codes a macro button presses together. */
    fun macroKeys(id: TouchButtonId): List<Int> =
        MainActivityRuntime.prefs.getString(MACRO + id.name, "").orEmpty().split(',').mapNotNull { it.toIntOrNull() }

    /**
     * Stored as text such as 3,7. macroKeys splits on commas and drops parts that are not
     * integers, so an empty string reads back as no keys.
     */
    fun setMacro(id: TouchButtonId, codes: List<Int>) {
        MainActivityRuntime.prefs.edit().putString(MACRO + id.name, codes.joinToString(",")).apply()
    }

    /** Shows the buttons again and restarts the auto-hide countdown. */
    fun noteTouchInteraction() {
        visible.value = true
        // The overlay's auto-hide effect is keyed on this counter, so each bump starts a fresh
        // countdown.
        interaction.intValue++
    }

    fun onSurfaceTouched() = noteTouchInteraction()

    /** Presses or releases every key of macro [id] through [send]; a repeated edge from [source] is dropped. */
    fun fireMacro(id: TouchButtonId, source: String, pressed: Boolean, send: (keycode: Int, pressed: Boolean) -> Unit) {
        // Tracked per source and button, so the same macro held from two sources counts
        // separately.
        val tag = "$source/${id.name}"
        // A press already held, or a release never pressed, returns without sending; two presses
        // from touch send the keys only once.
        if (pressed) { if (!heldMacros.add(tag)) return } else if (!heldMacros.remove(tag)) return
        macroKeys(id).forEach { send(it, pressed) }
    }
}
