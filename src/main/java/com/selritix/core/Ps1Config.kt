/*
 * Forwards groups of PS1 option values to the core as typed strings under a PS1-prefixed section,
 * with one commit per group.
 */
package com.selritix.core

import android.content.Context
import java.io.File
import kr.co.iefriends.pcsx2.NativeApp

object Ps1Config {
    /** The compiled settings file the PS1 core reads at boot. */
    fun settingsFile(ctx: Context): File = File(ctx.filesDir, "ps1/settings.toml")

    /** Sends each value to the core under `PS1.<section>`, typed by its Kotlin type, then commits. */
    internal fun push(section: String, values: Map<String, Any>) {
        values.forEach { (key, v) ->
            val type = when (v) {
                is Boolean -> "bool"
                is Int -> "int"
                is Float -> "float"
                else -> "string"
            }
            // For example, push("runtime", mapOf("fast_forward_speed" to 2f)) sends section
            // PS1.runtime with type float and value "2.0".
            NativeApp.setSetting("PS1.$section", key, type, v.toString())
        }
        NativeApp.commitSettings()
    }
}
