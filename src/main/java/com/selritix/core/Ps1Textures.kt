/*
 * Reads the active PS1 settings on each call and pushes the rasteriser and texture options to the
 * core's video section.
 */
package com.selritix.core

import android.content.Context
import com.selritix.config.Ps1SettingsStore

/** Rasteriser and texture options of the active PS1 settings. */
object Ps1Textures {
    fun push(ctx: Context) {
        val s = Ps1SettingsStore.active(ctx)
        // The boolean hwRasterizer goes out as the string "hardware" or "software", so the core
        // receives type string for renderer. These keys differ from the ones Ps1Display sends to
        // the same section.
        Ps1Config.push(
            "video",
            mapOf(
                "renderer" to if (s.hwRasterizer) "hardware" else "software",
                "pgxp" to s.pgxp,
                "accurate_mask_bit" to s.accurateMaskBit,
                "accurate_dither" to s.accurateDither,
                "widescreen_hack" to s.widescreenHack,
                "wide_upscale" to s.wideUpscale,
                "texture_filter" to s.textureFilter,
                "texture_scale_mode" to s.textureScaleMode,
                "line_detect" to s.lineDetect,
                "texture_dump" to s.textureDump,
                "texture_replacements" to s.textureReplacements,
                "texture_dir" to s.textureDir,
            ),
        )
    }
}
