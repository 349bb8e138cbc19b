/*
 * Declares the rows of the PS1 settings sheet as data. Each Ps1Row subtype pairs its RowKeys with
 * a getter that reads Ps1Settings and a setter that returns a modified copy, and PS1_ROWS lists
 * them all. Small builders derive the RowKeys from a tab and a TOML key, and adapt integer
 * settings to the Float-based slider. The screen filters PS1_ROWS by tab and renders each entry,
 * so list order is display order within each tab.
 */
package com.selritix.ui.settings

import com.selritix.config.Ps1Settings
import kotlin.math.roundToInt

/**
 * Identifies a settings row by its [tab] and stable [labelKey], together with
 * the setting [keys] the row edits.
 */
internal class RowKeys(val tab: Ps1Tab, val labelKey: String, val keys: List<String>)

/** One row of the PS1 sheet: its keys, and how it reads and changes [Ps1Settings]. */
internal sealed class Ps1Row(val keys: RowKeys) {
    /**
     * set is an extension on Ps1Settings, so table entries can write copy(...) directly. It
     * returns new settings rather than changing the receiver.
     */
    class Toggle(keys: RowKeys, val get: (Ps1Settings) -> Boolean, val set: Ps1Settings.(Boolean) -> Ps1Settings) : Ps1Row(keys)
    /**
     * options holds the raw stored values. The screen turns each one into display text on its own.
     */
    class Choice(keys: RowKeys, val options: List<String>, val get: (Ps1Settings) -> String, val set: Ps1Settings.(String) -> Ps1Settings) : Ps1Row(keys)
    /**
     * Sliders work in Float throughout. range and step go straight to the slider widget, and unit
     * is appended to the shown number, for example "×" or " ms".
     */
    class Slider(
        keys: RowKeys,
        val range: ClosedFloatingPointRange<Float>,
        val step: Float,
        val unit: String,
        val get: (Ps1Settings) -> Float,
        val set: Ps1Settings.(Float) -> Ps1Settings,
    ) : Ps1Row(keys)
    /**
     * Edits a setting as free text. The getter and setter decide how a non-string setting maps to
     * and from that text.
     */
    class Text(keys: RowKeys, val get: (Ps1Settings) -> String, val set: Ps1Settings.(String) -> Ps1Settings) : Ps1Row(keys)
}

// Each row edits one TOML key; its label is the text "ps1.<key>".
private fun rk(tab: Ps1Tab, key: String) = RowKeys(tab, "ps1.$key", listOf(key))

/**
 * Builds a toggle row whose label key and single edited key both come from key.
 */
private fun toggle(tab: Ps1Tab, key: String, get: (Ps1Settings) -> Boolean, set: Ps1Settings.(Boolean) -> Ps1Settings) =
    Ps1Row.Toggle(rk(tab, key), get, set)

/**
 * Builds a segmented-choice row over the given option values.
 */
private fun choice(tab: Ps1Tab, key: String, options: List<String>, get: (Ps1Settings) -> String, set: Ps1Settings.(String) -> Ps1Settings) =
    Ps1Row.Choice(rk(tab, key), options, get, set)

/**
 * Adapts an Int setting to the Float slider. The IntRange becomes a float range, the getter widens
 * to Float, and the setter rounds the slider value back. For example, display_rotation 0..270 with
 * step 90 becomes 0f..270f with step 90f, and a slider value of 179.6f is stored as 180. Float
 * settings build Ps1Row.Slider directly.
 */
private fun ints(tab: Ps1Tab, key: String, range: IntRange, step: Int, unit: String, get: (Ps1Settings) -> Int, set: Ps1Settings.(Int) -> Ps1Settings) =
    Ps1Row.Slider(rk(tab, key), range.first.toFloat()..range.last.toFloat(), step.toFloat(), unit, { get(it).toFloat() }, { set(it.roundToInt()) })

/**
 * Builds a single-line text row. Its focus key is later derived from the label key.
 */
private fun text(tab: Ps1Tab, key: String, get: (Ps1Settings) -> String, set: Ps1Settings.(String) -> Ps1Settings) =
    Ps1Row.Text(rk(tab, key), get, set)

/**
 * Short aliases for the six tabs, used only to keep the table below compact.
 */
private val V = Ps1Tab.Video
private val E = Ps1Tab.Emulation
private val A = Ps1Tab.Audio
private val B = Ps1Tab.Bios
private val D = Ps1Tab.Advanced
private val C = Ps1Tab.Cheats

/** Every row of the sheet, in page order; the [Ps1Settings] library folders have their own section. */
internal val PS1_ROWS: List<Ps1Row> = listOf(
    toggle(V, "video.renderer", { it.hwRasterizer }) { copy(hwRasterizer = it) },
    choice(V, "video.gpu_backend", listOf("vulkan", "opengl"), { it.gpuBackend }) { copy(gpuBackend = it) },
    ints(V, "video.internal_scale", 1..8, 1, "×", { it.internalScale }) { copy(internalScale = it) },
    choice(V, "video.display_aspect", listOf("auto", "4:3", "16:9", "custom"), { it.displayAspect }) { copy(displayAspect = it) },
    Ps1Row.Slider(rk(V, "video.display_aspect_custom"), 0.5f..3f, 0.05f, "", { it.displayAspectCustom }) { copy(displayAspectCustom = it) },
    toggle(V, "video.vsync", { it.vsync }) { copy(vsync = it) },
    toggle(V, "video.integer_scaling", { it.integerScaling }) { copy(integerScaling = it) },
    toggle(V, "video.stretch_mode", { it.stretchMode }) { copy(stretchMode = it) },
    choice(V, "video.texture_filter", listOf("nearest", "bilinear", "xbr"), { it.textureFilter }) { copy(textureFilter = it) },
    toggle(V, "video.pgxp", { it.pgxp }) { copy(pgxp = it) },
    toggle(V, "video.widescreen_hack", { it.widescreenHack }) { copy(widescreenHack = it) },
    choice(V, "video.wide_upscale", listOf("off", "on"), { it.wideUpscale }) { copy(wideUpscale = it) },
    toggle(V, "video.accurate_dither", { it.accurateDither }) { copy(accurateDither = it) },
    toggle(V, "video.accurate_mask_bit", { it.accurateMaskBit }) { copy(accurateMaskBit = it) },
    choice(V, "video.deinterlace", listOf("weave", "bob", "blend", "adaptive"), { it.deinterlace }) { copy(deinterlace = it) },
    choice(V, "video.overscan_crop", listOf("none", "normal", "all"), { it.overscanCrop }) { copy(overscanCrop = it) },
    ints(V, "video.display_rotation", 0..270, 90, "°", { it.displayRotation }) { copy(displayRotation = it) },
    ints(V, "video.downsample", 0..4, 1, "", { it.downsample }) { copy(downsample = it) },
    toggle(V, "video.texture_replacements", { it.textureReplacements }) { copy(textureReplacements = it) },
    toggle(V, "video.texture_dump", { it.textureDump }) { copy(textureDump = it) },
    text(V, "video.texture_dir", { it.textureDir }) { copy(textureDir = it) },

    choice(E, "cpu.execution_mode", listOf("interpreter", "cached_interpreter", "recompiler"), { it.cpuEngine }) { copy(cpuEngine = it) },
    toggle(E, "cpu.fast_boot", { it.fastBoot }) { copy(fastBoot = it) },
    choice(E, "console.region", listOf("auto", "ntsc-u", "ntsc-j", "pal"), { it.region }) { copy(region = it) },
    toggle(E, "runtime.frame_limit", { it.frameLimit }) { copy(frameLimit = it) },
    ints(E, "runtime.speed_percent", 10..400, 10, "%", { it.speedPercent }) { copy(speedPercent = it) },
    ints(E, "runtime.fps_limit", 0..240, 10, "", { it.fpsLimit }) { copy(fpsLimit = it) },
    Ps1Row.Slider(rk(E, "runtime.fast_forward_speed"), 1f..8f, 0.5f, "×", { it.fastForwardSpeed }) { copy(fastForwardSpeed = it) },
    ints(E, "runtime.frame_skip", 0..5, 1, "", { it.frameSkip }) { copy(frameSkip = it) },
    toggle(E, "emulation.rewind", { it.rewind }) { copy(rewind = it) },
    ints(E, "emulation.rewind_seconds", 1..60, 1, " s", { it.rewindSeconds }) { copy(rewindSeconds = it) },
    ints(E, "emulation.rewind_frequency", 1..10, 1, "", { it.rewindFrequency }) { copy(rewindFrequency = it) },
    ints(E, "emulation.runahead", 0..4, 1, "", { it.runahead }) { copy(runahead = it) },
    toggle(E, "input.analog_mode_default", { it.analogModeDefault }) { copy(analogModeDefault = it) },
    toggle(E, "input.multitap", { it.multitap }) { copy(multitap = it) },

    ints(A, "audio.volume", 0..100, 5, "%", { it.audioVolume }) { copy(audioVolume = it) },
    ints(A, "audio.fast_forward_volume", 0..100, 5, "%", { it.audioFastForwardVolume }) { copy(audioFastForwardVolume = it) },
    toggle(A, "audio.muted", { it.audioMuted }) { copy(audioMuted = it) },
    toggle(A, "audio.mute_fast_forward", { it.audioMuteFastForward }) { copy(audioMuteFastForward = it) },
    toggle(A, "audio.swap_channels", { it.audioSwapChannels }) { copy(audioSwapChannels = it) },
    toggle(A, "audio.skip_reverb", { it.audioSkipReverb }) { copy(audioSkipReverb = it) },
    ints(A, "audio.buffer_ms", 16..256, 16, " ms", { it.audioBufferMs }) { copy(audioBufferMs = it) },
    choice(A, "audio.driver", listOf("auto", "aaudio", "opensles"), { it.audioDriver }) { copy(audioDriver = it) },
    toggle(A, "audio.background_playback", { it.audioBackgroundPlayback }) { copy(audioBackgroundPlayback = it) },

    text(B, "bios.search_path", { it.biosSearchPath }) { copy(biosSearchPath = it) },
    text(B, "bios.preferred_model", { it.preferredModel }) { copy(preferredModel = it) },
    text(B, "bios.override_file", { it.biosOverrideFile }) { copy(biosOverrideFile = it) },
    text(B, "paths.expansion_rom", { it.expansionRom }) { copy(expansionRom = it) },
    text(B, "paths.default_psx_exe", { it.defaultPsxExe }) { copy(defaultPsxExe = it) },

    ints(D, "runtime.display_scale", 1..4, 1, "×", { it.displayScale }) { copy(displayScale = it) },
    toggle(D, "runtime.logging_enabled", { it.loggingEnabled }) { copy(loggingEnabled = it) },
    ints(D, "runtime.log_level", 0..4, 1, "", { it.logLevel }) { copy(logLevel = it) },
    toggle(D, "runtime.quiet", { it.quiet }) { copy(quiet = it) },
    toggle(D, "video.debug_panel", { it.debugPanel }) { copy(debugPanel = it) },
    choice(D, "video.line_detect", listOf("off", "basic", "aggressive"), { it.lineDetect }) { copy(lineDetect = it) },
    toggle(D, "video.texture_scale_mode", { it.textureScaleMode }) { copy(textureScaleMode = it) },

    toggle(C, "cheats.enabled", { it.cheatsEnabled }) { copy(cheatsEnabled = it) },
    text(C, "cheats.file", { it.cheatsFile }) { copy(cheatsFile = it) },
    text(C, "cheats.enabled_codes", { it.cheatsEnabledCodes.joinToString(", ") }) {
        // The list is shown joined with ", " and parsed back by splitting on commas, trimming each
        // part, and dropping empty parts. For example, "A1, , B2 " is stored as ["A1", "B2"].
        copy(cheatsEnabledCodes = it.split(',').map(String::trim).filter(String::isNotEmpty))
    },
)
