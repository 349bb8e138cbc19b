/*
 * Reads the active PS1 settings afresh on each call and pushes the display-related subset to the
 * core's video section.
 */
package com.selritix.core

import android.content.Context
import com.selritix.config.Ps1SettingsStore

/** Display options of the active PS1 settings. */
object Ps1Display {
    fun push(ctx: Context) {
        val s = Ps1SettingsStore.active(ctx)
        // These keys are the core's names. Ps1Textures pushes other keys of the same video
        // section, each push with its own commit.
        Ps1Config.push(
            "video",
            mapOf(
                "vsync" to s.vsync,
                "stretch_mode" to s.stretchMode,
                "display_aspect" to s.displayAspect,
                "display_aspect_custom" to s.displayAspectCustom,
                "integer_scaling" to s.integerScaling,
                "internal_scale" to s.internalScale,
                "downsample" to s.downsample,
                "deinterlace" to s.deinterlace,
                "overscan_crop" to s.overscanCrop,
                "display_rotation" to s.displayRotation,
                "debug_panel" to s.debugPanel,
            ),
        )
    }
}
