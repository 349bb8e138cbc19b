package com.selritix.config

import android.content.Context
import com.selritix.core.Ps1Config
import java.io.File
import java.util.Locale

object Ps1SettingsStore {

    /** The game whose per-game overrides are currently overlaid on the global config. */
    @Volatile
    var activeGameKey: String? = null
        private set

    fun setActiveGame(context: Context, gameKey: String?) {
        // A blank key counts as no game, so only the global config applies; a failed write of the
        // compiled file is swallowed here and does not throw.
        activeGameKey = gameKey?.takeIf { it.isNotBlank() }
        runCatching { render(context) }
    }

    /** The merged, effective settings for the active game: global overlaid with its overrides. */
    fun active(context: Context): Ps1Settings = load(context, activeGameKey)

    /** Reset every per-game override for a game (its settings follow the global config again). */
    fun clearAllOverrides(context: Context, gameKey: String?) {
        Ps1GameSettings.clearAll(gameKey)
        // Rebuilds the compiled file at once; it only changes if this game is the active one.
        render(context)
    }

    /** Remove the given overrides (by exact TOML key) so just those settings revert. */
    fun clearOverrides(context: Context, gameKey: String?, tomlKeys: Collection<String>) {
        Ps1GameSettings.clearOverrides(gameKey, tomlKeys)
        render(context)
    }

    /** Raw GLOBAL value (the pure global file, no game overlay) for a TOML key. */
    fun globalValueOf(context: Context, tomlKey: String): String? =
        keyValues(serialize(load(context, null)))[tomlKey]

    /**
     * Load the effective settings for [gameKey]: the global config with that game's
     * overrides overlaid (or just the global config when [gameKey] is null).
     */
    fun load(context: Context, gameKey: String? = null): Ps1Settings {
        val base = globalText(context)
        val overrides = gameKey?.takeIf { it.isNotBlank() }?.let { Ps1GameSettings.overridesFor(it) }.orEmpty()
        return try {
            // With no overrides the text is parsed as is, without a copy being rebuilt.
            val text = if (overrides.isNotEmpty()) overlay(base, overrides) else base
            parse(text)
        } catch (_: Exception) {
            // Never lose everything to one corrupted value — fall back to defaults.
            Ps1Settings()
        }
    }

    /** Apply [transform] and persist it: globally when [gameKey] is null, otherwise only the
     *  changed per-game keys become overrides for [gameKey]. */
    fun update(
        context: Context,
        gameKey: String?,
        transform: (Ps1Settings) -> Ps1Settings
    ): Ps1Settings {
        // With a game key this is already global plus that game's overrides, so only edits against
        // the values the game currently sees become overrides. A key set back to its global value
        // stays stored as an override; clearOverrides is what removes it.
        val base = load(context, gameKey)
        val updated = transform(base)
        if (gameKey.isNullOrBlank()) {
            saveGlobal(context, updated)
            return updated
        }
        // Only the per-game keys the user actually changed become an override.
        Ps1GameSettings.putOverrides(gameKey, changedKeys(base, updated))
        // The compiled file is rebuilt for activeGameKey, not for gameKey, so editing a game that
        // isn't active leaves the compiled output as it was. What is returned is what was stored
        // (global-only keys such as library.* are not kept per game).
        render(context)
        return load(context, gameKey)
    }

    /** Save everything globally. */
    fun save(context: Context, settings: Ps1Settings) {
        saveGlobal(context, settings)
    }

    // ─── internals ──────────────────────────────────────────────────────────────

    private fun globalFile(context: Context): File =
        File(context.filesDir, "settings.global.toml")

    /** The global config text. Migrates the legacy compiled settings file (one-time) if the
     *  global copy doesn't exist yet. */
    private fun globalText(context: Context): String {
        val global = globalFile(context)
        // An unreadable global file reads as "", and parsing that gives all defaults.
        if (global.isFile) return runCatching { global.readText() }.getOrDefault("")
        val legacy = Ps1Config.settingsFile(context)
        val text = runCatching { if (legacy.isFile) legacy.readText() else "" }.getOrDefault("")
        // The global copy is made even when empty, before render can first write the compiled
        // file, so a compiled file holding a game's overrides is never adopted as global. A failed
        // copy is ignored, and the text is still returned.
        runCatching { global.parentFile?.mkdirs(); global.writeText(text) }
        return text
    }

    private fun saveGlobal(context: Context, settings: Ps1Settings) {
        val global = globalFile(context)
        // Read before the write so that keys in the global file this store doesn't write survive
        // the rewrite. This call can also perform the one-time legacy migration.
        val previous = globalText(context)
        runCatching {
            global.parentFile?.mkdirs()
            // A failed write is swallowed, and render still runs from whatever global file is on
            // disk.
            global.writeText(preserveUnknown(serialize(settings), previous))
        }
        render(context)
    }

    /**
     * Compile the global config + the active game's overrides into the compiled settings file,
     * keeping any keys of that file this store doesn't write. Safe to call any time.
     */
    fun render(context: Context) {
        // Built from the global file on disk plus the active game's overrides, not from any
        // settings object a caller passed in.
        val settings = load(context, activeGameKey)            // global ⊕ active game's overrides
        val file = Ps1Config.settingsFile(context)
        // The compiled file may hold keys this store never writes; they are merged back in below.
        val existing = runCatching { if (file.isFile) file.readText() else "" }.getOrDefault("")
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(preserveUnknown(serialize(settings), existing))
        }
    }

    /**
     * Keys present in [existing] that [generated] does not write are carried over into their
     * sections of the result, so values this store doesn't manage are not erased.
     */
    private fun preserveUnknown(generated: String, existing: String): String {
        if (existing.isBlank()) return generated
        // TOML only needs uniqueness within a section, so preserve exact sections rather
        // than treating a key like "Enable" as the same value in every section.
        val known = HashMap<String, HashSet<String>>()
        var section = ""
        generated.lines().forEach { rawLine ->
            val line = stripComment(rawLine).trim()
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length - 1).trim()
            } else {
                val eq = line.indexOf('=')
                if (eq > 0) known.getOrPut(section) { HashSet() }.add(line.substring(0, eq).trim())
            }
        }
        val extras = LinkedHashMap<String, MutableList<String>>()
        section = ""
        existing.lines().forEach { line ->
            val clean = stripComment(line).trim()
            if (clean.startsWith("[") && clean.endsWith("]")) {
                section = clean.substring(1, clean.length - 1).trim()
            } else {
                val eq = clean.indexOf('=')
                if (eq > 0) {
                    val key = clean.substring(0, eq).trim()
                    // The original line is kept as written, including any trailing comment; only
                    // the trailing whitespace is trimmed.
                    if (known[section]?.contains(key) != true) {
                        // Just the key=value lines, grouped by the section they were found in
                        // (keys before any header go under the empty section).
                        extras.getOrPut(section) { ArrayList() }.add(line.trimEnd())
                    }
                }
            }
        }
        if (extras.isEmpty()) return generated
        val out = StringBuilder()
        section = ""
        // Moves carried-over lines to the end of their own section, just before the next header.
        // Root-level extras land after psxe_version, ahead of [bios].
        fun flush() {
            extras.remove(section)?.forEach { out.append(it).appendLine() }
        }
        generated.lines().forEach { line ->
            val clean = stripComment(line).trim()
            if (clean.startsWith("[") && clean.endsWith("]")) {
                flush()
                section = clean.substring(1, clean.length - 1).trim()
            }
            out.appendLine(line)
        }
        flush()
        // Sections found only in the existing file are appended with a new header, so they are not
        // lost.
        extras.forEach { (sec, lines) ->
            if (sec.isNotEmpty()) out.appendLine().append('[').append(sec).append(']').appendLine()
            lines.forEach { out.appendLine(it) }
        }
        return out.toString()
    }

    /**
     * Backslashes are escaped before quotes so the added escapes are not doubled. Example: a"b\
     * becomes "a\"b\\". Newlines are not escaped.
     */
    private fun toml(value: String): String =
        "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    private fun array(values: List<String>): String =
        values.joinToString(prefix = "[", postfix = "]") { toml(it) }

    /** Serialize every managed setting to the flat, sectioned `settings.toml` text. */
    private fun serialize(s: Ps1Settings): String {
        return buildString {
            appendLine("# Settings file generated by ARMSX")
            appendLine()
            appendLine("# Don't change please, reserved for future use")
            // This key sits before any header, so its flat key is psxe_version with no section
            // prefix.
            appendLine("psxe_version = \"latest\"")
            appendLine()
            appendLine("[bios]")
            appendLine("    search_path     = ${toml(s.biosSearchPath)}")
            appendLine("    preferred_model = ${toml(s.preferredModel)}")
            appendLine("    override_file   = ${toml(s.biosOverrideFile)}")
            appendLine()
            appendLine("[console]")
            appendLine("    region          = ${toml(s.region)}")
            appendLine()
            appendLine("[cpu]")
            appendLine("    execution_mode  = ${toml(s.cpuEngine)}")
            appendLine("    fast_boot       = ${s.fastBoot}")
            appendLine()
            appendLine("[runtime]")
            appendLine("    display_scale = ${s.displayScale}")
            appendLine("    logging_enabled = ${s.loggingEnabled}")
            appendLine("    log_level = ${s.logLevel}")
            appendLine("    quiet = ${s.quiet}")
            appendLine("    frame_limit = ${s.frameLimit}")
            appendLine("    speed_percent = ${s.speedPercent}")
            appendLine("    fps_limit = ${s.fpsLimit}")
            // Locale.US forces a '.' decimal separator, which toFloatOrNull needs when parsing; a
            // comma locale would otherwise write 1,50. Example: 1.5 becomes 1.50.
            appendLine("    fast_forward_speed = ${"%.2f".format(Locale.US, s.fastForwardSpeed)}")
            appendLine("    frame_skip = ${s.frameSkip}")
            appendLine()
            appendLine("[audio]")
            appendLine("    volume = ${s.audioVolume}")
            appendLine("    fast_forward_volume = ${s.audioFastForwardVolume}")
            appendLine("    muted = ${s.audioMuted}")
            appendLine("    mute_fast_forward = ${s.audioMuteFastForward}")
            appendLine("    swap_channels = ${s.audioSwapChannels}")
            appendLine("    skip_reverb = ${s.audioSkipReverb}")
            appendLine("    buffer_ms = ${s.audioBufferMs}")
            appendLine("    driver = ${toml(s.audioDriver)}")
            appendLine("    background_playback = ${s.audioBackgroundPlayback}")
            appendLine()
            appendLine("[paths]")
            appendLine("    expansion_rom = ${toml(s.expansionRom)}")
            appendLine("    default_psx_exe = ${toml(s.defaultPsxExe)}")
            appendLine()
            appendLine("[video]")
            appendLine("    vsync = ${s.vsync}")
            appendLine("    gpu_backend = ${toml(s.gpuBackend)}")
            appendLine("    texture_scale_mode = ${s.textureScaleMode}")
            appendLine("    debug_panel = ${s.debugPanel}")
            appendLine("    stretch_mode = ${s.stretchMode}")
            appendLine("    display_aspect = ${toml(s.displayAspect)}")
            // Four decimals, e.g. 4/3 is written as 1.3333.
            appendLine("    display_aspect_custom = ${"%.4f".format(Locale.US, s.displayAspectCustom)}")
            appendLine("    integer_scaling = ${s.integerScaling}")
            appendLine("    wide_upscale = ${toml(s.wideUpscale)}")
            // The boolean is stored as a string. On parse, only the exact text "hardware" gives
            // true; any other value means software.
            appendLine("    renderer = ${toml(if (s.hwRasterizer) "hardware" else "software")}")
            appendLine("    internal_scale = ${s.internalScale}")
            appendLine("    pgxp = ${s.pgxp}")
            appendLine("    accurate_mask_bit = ${s.accurateMaskBit}")
            appendLine("    accurate_dither = ${s.accurateDither}")
            appendLine("    widescreen_hack = ${s.widescreenHack}")
            appendLine("    texture_filter = ${toml(s.textureFilter)}")
            appendLine("    downsample = ${s.downsample}")
            appendLine("    deinterlace = ${toml(s.deinterlace)}")
            appendLine("    overscan_crop = ${toml(s.overscanCrop)}")
            appendLine("    display_rotation = ${s.displayRotation}")
            appendLine("    line_detect = ${toml(s.lineDetect)}")
            appendLine("    texture_dump = ${s.textureDump}")
            appendLine("    texture_replacements = ${s.textureReplacements}")
            appendLine("    texture_dir = ${toml(s.textureDir)}")
            appendLine()
            appendLine("[input]")
            appendLine("    analog_mode_default = ${s.analogModeDefault}")
            appendLine("    multitap = ${s.multitap}")
            appendLine()
            appendLine("[emulation]")
            appendLine("    rewind = ${s.rewind}")
            appendLine("    rewind_seconds = ${s.rewindSeconds}")
            appendLine("    rewind_frequency = ${s.rewindFrequency}")
            appendLine("    runahead = ${s.runahead}")
            appendLine()
            appendLine("[cheats]")
            appendLine("    enabled = ${s.cheatsEnabled}")
            appendLine("    file = ${toml(s.cheatsFile)}")
            appendLine("    enabled_codes = ${array(s.cheatsEnabledCodes)}")
            appendLine()
            appendLine("[library]")
            appendLine("    folders = ${array(s.folders)}")
            appendLine("    recursive_folders = ${array(s.recursiveFolders)}")
        }
    }

    private fun parse(text: String): Ps1Settings {
        var s = Ps1Settings()
        var section = ""
        for (rawLine in text.lines()) {
            val line = stripComment(rawLine).trim()
            if (line.isEmpty()) continue
            when {
                // Assignments after this header belong to the new section until the next header; a
                // later duplicate key overrides an earlier one.
                line.startsWith("[") && line.endsWith("]") -> section = line.substring(1, line.length - 1).trim()
                else -> {
                    val eq = line.indexOf('=')
                    // Lines with no '=' are skipped. A line starting with '=' yields an empty key,
                    // which apply ignores.
                    if (eq < 0) continue
                    val key = line.substring(0, eq).trim()
                    s = apply(s, section, key, line.substring(eq + 1).trim())
                }
            }
        }
        return s
    }

    /** Map one flat-schema key (within its `[section]`) into the model. Unknown keys are ignored. */
    private fun apply(s: Ps1Settings, sec: String, key: String, value: String): Ps1Settings = when (sec) {
        "runtime" -> when (key) {
            "display_scale" -> s.copy(displayScale = value.toIntOrNull() ?: s.displayScale)
            "logging_enabled" -> s.copy(loggingEnabled = value.toBoolean())
            "log_level" -> s.copy(logLevel = value.toIntOrNull() ?: s.logLevel)
            "quiet" -> s.copy(quiet = value.toBoolean())
            "frame_limit" -> s.copy(frameLimit = value.toBoolean())
            "speed_percent" -> s.copy(speedPercent = value.toIntOrNull() ?: s.speedPercent)
            "fps_limit" -> s.copy(fpsLimit = value.toIntOrNull() ?: s.fpsLimit)
            "fast_forward_speed" -> s.copy(fastForwardSpeed = value.toFloatOrNull() ?: s.fastForwardSpeed)
            "frame_skip" -> s.copy(frameSkip = value.toIntOrNull() ?: s.frameSkip)
            else -> s
        }
        "bios" -> when (key) {
            "search_path" -> s.copy(biosSearchPath = value.unquote())
            "preferred_model" -> s.copy(preferredModel = value.unquote())
            "override_file" -> s.copy(biosOverrideFile = value.unquote())
            else -> s
        }
        "console" -> when (key) {
            "region" -> s.copy(region = value.unquote())
            else -> s
        }
        "cpu" -> when (key) {
            "execution_mode" -> s.copy(cpuEngine = value.unquote())
            "fast_boot" -> s.copy(fastBoot = value.trim().equals("true", ignoreCase = true))
            else -> s
        }
        "audio" -> when (key) {
            "volume" -> s.copy(audioVolume = value.toIntOrNull() ?: s.audioVolume)
            "fast_forward_volume" -> s.copy(
                audioFastForwardVolume = value.toIntOrNull() ?: s.audioFastForwardVolume
            )
            "mute_fast_forward" -> s.copy(audioMuteFastForward = value.toBoolean())
            "swap_channels" -> s.copy(audioSwapChannels = value.toBoolean())
            "skip_reverb" -> s.copy(audioSkipReverb = value.toBoolean())
            "buffer_ms" -> s.copy(audioBufferMs = value.toIntOrNull() ?: s.audioBufferMs)
            "driver" -> s.copy(audioDriver = value.unquote())
            "muted" -> s.copy(audioMuted = value.toBoolean())
            "background_playback" -> s.copy(audioBackgroundPlayback = value.toBoolean())
            else -> s
        }
        "paths" -> when (key) {
            "expansion_rom" -> s.copy(expansionRom = value.unquote())
            "default_psx_exe" -> s.copy(defaultPsxExe = value.unquote())
            else -> s
        }
        "video" -> when (key) {
            "vsync" -> s.copy(vsync = value.toBoolean())
            "gpu_backend" -> s.copy(gpuBackend = value.unquote())
            "texture_scale_mode" -> s.copy(textureScaleMode = value.toBoolean())
            "debug_panel" -> s.copy(debugPanel = value.toBoolean())
            "stretch_mode" -> s.copy(stretchMode = value.toBoolean())
            "display_aspect" -> s.copy(displayAspect = value.unquote())
            "display_aspect_custom" -> s.copy(
                displayAspectCustom = value.toFloatOrNull() ?: s.displayAspectCustom
            )
            "integer_scaling" -> s.copy(integerScaling = value.toBoolean())
            "wide_upscale" -> s.copy(wideUpscale = value.unquote())
            "renderer" -> s.copy(hwRasterizer = value.unquote() == "hardware")
            "internal_scale" -> s.copy(internalScale = value.trim().toIntOrNull() ?: s.internalScale)
            "pgxp" -> s.copy(pgxp = value.trim().equals("true", ignoreCase = true))
            "accurate_mask_bit" -> s.copy(accurateMaskBit = value.toBoolean())
            "accurate_dither" -> s.copy(accurateDither = value.toBoolean())
            "widescreen_hack" -> s.copy(widescreenHack = value.toBoolean())
            "texture_filter" -> s.copy(textureFilter = value.unquote())
            "downsample" -> s.copy(downsample = value.trim().toIntOrNull() ?: s.downsample)
            "deinterlace" -> s.copy(deinterlace = value.unquote())
            "overscan_crop" -> s.copy(overscanCrop = value.unquote())
            "display_rotation" -> s.copy(displayRotation = value.trim().toIntOrNull() ?: s.displayRotation)
            "line_detect" -> s.copy(lineDetect = value.unquote())
            "texture_dump" -> s.copy(textureDump = value.toBoolean())
            "texture_replacements" -> s.copy(textureReplacements = value.toBoolean())
            "texture_dir" -> s.copy(textureDir = value.unquote())
            else -> s
        }
        "input" -> when (key) {
            "analog_mode_default" -> s.copy(analogModeDefault = value.toBoolean())
            "multitap" -> s.copy(multitap = value.toBoolean())
            else -> s
        }
        "emulation" -> when (key) {
            "rewind" -> s.copy(rewind = value.toBoolean())
            "rewind_seconds" -> s.copy(rewindSeconds = value.toIntOrNull() ?: s.rewindSeconds)
            "rewind_frequency" -> s.copy(rewindFrequency = value.toIntOrNull() ?: s.rewindFrequency)
            "runahead" -> s.copy(runahead = value.toIntOrNull() ?: s.runahead)
            else -> s
        }
        "cheats" -> when (key) {
            "enabled" -> s.copy(cheatsEnabled = value.toBoolean())
            "file" -> s.copy(cheatsFile = value.unquote())
            "enabled_codes" -> s.copy(cheatsEnabledCodes = parseArray(value))
            else -> s
        }
        "library" -> when (key) {
            "folders" -> s.copy(folders = parseArray(value))
            "recursive_folders" -> s.copy(recursiveFolders = parseArray(value))
            else -> s
        }
        else -> s
    }

    /** Strip a `#` comment that isn't inside a quoted string. */
    private fun stripComment(line: String): String {
        var inQuote = false
        var escaped = false
        // A '#' between double quotes is kept, so "a#b" is not cut off; \" inside quotes is no quote.
        for (i in line.indices) when {
            escaped -> escaped = false
            inQuote && line[i] == '\\' -> escaped = true
            line[i] == '"' -> inQuote = !inQuote
            line[i] == '#' -> if (!inQuote) return line.substring(0, i)
        }
        return line
    }

    /** A TOML boolean: the trimmed text is `true` (case-insensitive). */
    private fun String.toBoolean(): Boolean = trim().equals("true", ignoreCase = true)

    private fun String.unquote(): String {
        val v = trim()
        return if (v.length >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            // Reverses toml(): \" then \\, so "a\"b\\" gives back a"b\.
            v.substring(1, v.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
        } else v
    }

    /**
     * Parse a TOML array-of-strings (`["a", "b"]`), honoring commas *inside* quoted strings —
     * a naive `split(",")` would break a game name like `Frogger, The Great Quest`.
     */
    private fun parseArray(raw: String): List<String> {
        val body = raw.trim().removePrefix("[").removeSuffix("]")
        val out = ArrayList<String>()
        val cur = StringBuilder()
        var inQuote = false
        var escaped = false
        for (c in body) {
            when {
                escaped -> {
                    cur.append(c)
                    escaped = false
                }
                // The backslash and the escaped character are both kept, so unquote can decode
                // them later and an escaped quote does not end the string.
                inQuote && c == '\\' -> {
                    cur.append(c)
                    escaped = true
                }
                c == '"' -> {
                    cur.append(c)
                    inQuote = !inQuote
                }
                // Commas inside quotes stay in the element. Example: ["A, B", "C"] gives A, B and
                // C.
                c == ',' && !inQuote -> {
                    out.add(cur.toString())
                    cur.setLength(0)
                }
                else -> cur.append(c)
            }
        }
        // The last element has no trailing comma. Empty elements are dropped, so [] and a trailing
        // comma yield no empty entries, and an element "" is dropped too.
        out.add(cur.toString())
        return out.map { it.trim().unquote() }.filter { it.isNotEmpty() }
    }

    // ─── per-game override plumbing (flat schema) ────────────────────────────────────────────

    /** The exact set of flat `section.key` TOML keys this store writes (derived from [serialize]). */
    val ALL_KEYS: Set<String> by lazy { keyValues(serialize(Ps1Settings())).keys }

    /** Keys a game MAY override = every sectioned key except the `library.` ones. */
    val PER_GAME_KEYS: Set<String> by lazy {
        // The dot test drops the root-level psxe_version key, which has no section, and the
        // library folders stay global-only.
        ALL_KEYS.filterTo(HashSet()) { "." in it && !it.startsWith("library.") }
    }

    /** The `[section]` a flat TOML key belongs to (e.g. `"cpu.fast_boot"` → `"cpu"`), or `""` if it has none. */
    fun sectionOf(tomlKey: String): String = tomlKey.substringBefore('.', "")

    /** Flat `section.key` → raw TOML value, parsed out of the generated settings text. */
    private fun keyValues(text: String): LinkedHashMap<String, String> {
        val out = LinkedHashMap<String, String>()
        var section = ""
        for (line in text.lines()) {
            val l = stripComment(line).trim()
            when {
                l.isEmpty() -> {}
                l.startsWith("[") && l.endsWith("]") -> section = l.substring(1, l.length - 1).trim()
                else -> {
                    val eq = l.indexOf('=')
                    if (eq > 0) {
                        val key = l.substring(0, eq).trim()
                        // A repeated key keeps its last value. Values stay raw TOML, with strings
                        // still quoted.
                        out[if (section.isEmpty()) key else "$section.$key"] = l.substring(eq + 1).trim()
                    }
                }
            }
        }
        return out
    }

    /** What differs between two settings snapshots (changed per-game keys only) → {flatKey: rawTomlValue}. */
    private fun changedKeys(base: Ps1Settings, updated: Ps1Settings): Map<String, String> {
        val before = keyValues(serialize(base))
        val after = keyValues(serialize(updated))
        // Only changed per-game keys are returned, and their raw TOML values are what overlay
        // later writes into the text.
        return after.filter { (key, value) -> key in PER_GAME_KEYS && before[key] != value }
    }

    /**
     * Pure text surgery: apply [overrides] onto the global [text], keeping single occurrences
     * and inserting any missing assignment under its existing/appended `[section]`. No parse +
     * re-serialize, so keys this store doesn't know are preserved.
     */
    private fun overlay(text: String, overrides: Map<String, String>): String {
        // Only overlay keys WE manage — a per-game profile may never carry an unknown key.
        val pending = LinkedHashMap(overrides.filterKeys { it in PER_GAME_KEYS })
        if (pending.isEmpty()) return text
        val out = StringBuilder()
        var section = ""
        fun drainSection(s: String) {
            pending.entries.removeAll { (k, v) -> if (sectionOf(k) == s) { out.append("    ").append(k.substringAfterLast('.')).append(" = ").append(v).append('\n'); true } else false }
        }
        for (line in text.lines()) {
            val l = stripComment(line).trim()
            when {
                l.startsWith("[") && l.endsWith("]") -> {
                    // Leftover keys for the section being closed go at its end, before the next
                    // header starts.
                    drainSection(section)               // flush before closing the old section
                    section = l.substring(1, l.length - 1).trim()
                    out.appendLine(line)
                }
                else -> {
                    val eq = l.indexOf('=')
                    if (eq > 0) {
                        val flat = (if (section.isEmpty()) "" else "$section.") + l.substring(0, eq).trim()
                        // Removing the entry means each override replaces one assignment and is
                        // never emitted again by drainSection.
                        val newVal = pending.remove(flat)
                        if (newVal != null) {
                            // Keeps the original indentation, but any trailing comment on a
                            // replaced line is dropped because the rebuilt line uses the stripped
                            // text.
                            val indent = line.takeWhile { it == ' ' || it == '\t' }
                            out.append(indent).append(l.substring(0, eq).trim()).append(" = ").appendLine(newVal)
                            continue
                        }
                    }
                    out.appendLine(line)
                }
            }
        }
        // The last section in the file has no following header, so its leftover keys are written
        // here.
        drainSection(section)                            // keys destined for the file's last section
        // Overrides whose section had no header to merge into (or a brand-new section): append fresh.
        pending.entries.groupBy { sectionOf(it.key) }.forEach { (s, kvs) ->
            if (s.isNotEmpty()) out.append('[').append(s).append("]\n")
            for ((k, v) in kvs) out.append("    ").append(k.substringAfterLast('.')).append(" = ").append(v).append('\n')
        }
        return out.toString()
    }
}
