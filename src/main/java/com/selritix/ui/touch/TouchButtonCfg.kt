/*
 * Names every on-screen control and stores each placed control of a layout as JSON. TouchButtonId
 * ties a control to its pad Action and skin image. Controls without an action, such as the d-pad,
 * the sticks and the function buttons, get keycode 0. toJson and fromJson use the same keys, so a
 * layout written by one is read back by the other.
 */
package com.selritix.ui.touch

import com.selritix.input.ControllerMappings.Action
import org.json.JSONObject

/** The on-screen controls: [action] is the pad button sent, [skinKey] the ControllerSkinStore image. */
enum class TouchButtonId(val action: Action? = null, val skinKey: String? = null) {
    DPAD(skinKey = "up"),
    TRIANGLE(Action.TRIANGLE, "triangle"), SQUARE(Action.SQUARE, "square"),
    CIRCLE(Action.CIRCLE, "circle"), CROSS(Action.CROSS, "cross"),
    L1(Action.L1, "l1"), L2(Action.L2, "l2"), R1(Action.R1, "r1"), R2(Action.R2, "r2"),
    SELECT(Action.SELECT, "select"), START(Action.START, "start"), L3(Action.L3, "l3"), R3(Action.R3, "r3"),
    L_STICK(skinKey = "analog_base_left"), R_STICK(skinKey = "analog_base_right"),
    FAST_FORWARD,
    MACRO1(skinKey = "macro1"), MACRO2(skinKey = "macro2"), MACRO3(skinKey = "macro3"), MACRO4(skinKey = "macro4"),
    SAVE_STATE, LOAD_STATE, SCREENSHOT, PAUSE, PRESSURE;

    /** Pad code sent by a digital button; 0 for the others. */
    val keycode: Int get() = action?.code ?: 0
}

/** One control of a layout: centre at [normX], [normY] as fractions of the overlay, [sizeDp] across. */
data class TouchButtonCfg(
    val id: TouchButtonId,
    val normX: Float,
    val normY: Float,
    val sizeDp: Float,
    val enabled: Boolean = true,
) {
    /**
     * Floats are written as doubles, and enabled is always written.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id.name).put("x", normX.toDouble()).put("y", normY.toDouble())
        .put("size", sizeDp.toDouble()).put("enabled", enabled)

    companion object {
        /** Null for an unknown id or a missing field. */
        fun fromJson(o: JSONObject): TouchButtonCfg? = runCatching {
            // valueOf throws on an unknown name, and getDouble throws on a missing or non-numeric
            // key; runCatching turns both into null. An absent enabled reads as true.
            TouchButtonCfg(
                TouchButtonId.valueOf(o.getString("id")),
                o.getDouble("x").toFloat(), o.getDouble("y").toFloat(), o.getDouble("size").toFloat(),
                o.optBoolean("enabled", true),
            )
        }.getOrNull()
    }
}
