/*
 * Describes the core's settings as one immutable value plus a table of fields. Each field carries
 * its name, an optional ini section and key, a type string, a getter and a setter based on copy.
 * toMap and with turn a Settings into and out of string maps for storage. applyTo sends the fields
 * that have a section to the core through NativeApp, and writeGameSettingsIni writes a per-game
 * ini that holds only the values differing from the global ones. Fields with no section are kept
 * in maps but never reach the core.
 */
package com.selritix.config

import com.selritix.runtime.MainActivityRuntime
import java.io.File
import kr.co.iefriends.pcsx2.NativeApp

/**
 * Core settings. Every field is listed in [FIELDS] with the ini section and key the core reads
 * (none for fields the app itself applies); a field is read and written by name via [toMap]/[with].
 */
data class Settings(
    val renderer: Int = 0,
    val upscaleMultiplier: Float = 1f,
    val textureFiltering: Int = 2,
    val aspectRatio: String = "Auto",
    val vsync: Boolean = false,
    val frameLimiter: Boolean = true,
    val eeCycleRate: Int = 0,
    val eeCycleSkip: Int = 0,
    val mtvu: Boolean = true,
    val widescreenPatches: Boolean = false,
    val affinityMode: Int = 0,
    val autoProgressiveScan: Boolean = false,
) {
    class Field(
        val name: String,
        val section: String?,
        val key: String,
        val type: String,
        val get: (Settings) -> Any,
        val set: (Settings, String) -> Settings,
    )

    /**
     * Values are stored through toString, so upscaleMultiplier 2f becomes "2.0", which the
     * matching setter parses back.
     */
    fun toMap(): Map<String, String> = FIELDS.associate { it.name to it.get(this).toString() }

    /** This with the values of [map] (by field name); unknown names and bad values are skipped. */
    fun with(map: Map<String, String>?): Settings = map.orEmpty().entries.fold(this) { s, (k, v) ->
        FIELDS.firstOrNull { it.name == k }?.let { f -> runCatching { f.set(s, v) }.getOrNull() } ?: s
    }

    /** Pushes every core field to the core and commits. */
    fun applyTo() {
        // Only fields that have a section are sent, each as a string together with the field's
        // type name, and then a single commit follows.
        FIELDS.forEach { f -> f.section?.let { NativeApp.setSetting(it, f.key, f.type, f.get(this).toString()) } }
        NativeApp.commitSettings()
    }

    /**
     * Writes gamesettings/<serial>.ini under the core's system dir with only the core fields that
     * differ from [global]; with none, the file is removed.
     */
    fun writeGameSettingsIni(global: Settings, serial: String) {
        val key = serial.takeIf { it.isNotBlank() } ?: return
        val dir = MainActivityRuntime.systemDirPosix() ?: return
        val file = File(dir, "gamesettings/$key.ini")
        // Compares values field by field and ignores fields without a section, even when they
        // differ.
        val diff = FIELDS.filter { it.section != null && it.get(this) != it.get(global) }
        if (diff.isEmpty()) {
            file.delete()
            return
        }
        file.parentFile?.mkdirs()
        // Sections follow FIELDS order and are separated by a blank line. If only renderer 1 and
        // mtvu false differ, the file reads "[Graphics]\nRenderer = 1\n\n[Performance]\nMTVU =
        // false\n".
        file.writeText(diff.groupBy { it.section }.entries.joinToString("\n") { (section, fs) ->
            "[$section]\n" + fs.joinToString("") { "${it.key} = ${it.get(this)}\n" }
        })
    }

    companion object {
        /**
         * The order here sets the order of pushes and of ini sections. A new Settings field needs
         * an entry here, or it is neither stored nor applied.
         */
        val FIELDS: List<Field> = listOf(
            Field("renderer", "Graphics", "Renderer", "int", { it.renderer }) { s, v -> s.copy(renderer = v.toInt()) },
            Field("upscaleMultiplier", "Graphics", "UpscaleMultiplier", "float", { it.upscaleMultiplier }) { s, v -> s.copy(upscaleMultiplier = v.toFloat()) },
            Field("textureFiltering", "Graphics", "TextureFiltering", "int", { it.textureFiltering }) { s, v -> s.copy(textureFiltering = v.toInt()) },
            Field("aspectRatio", "Graphics", "AspectRatio", "string", { it.aspectRatio }) { s, v -> s.copy(aspectRatio = v) },
            Field("vsync", "Graphics", "VSync", "bool", { it.vsync }) { s, v -> s.copy(vsync = v.toBooleanStrict()) },
            Field("frameLimiter", "Graphics", "FrameLimiter", "bool", { it.frameLimiter }) { s, v -> s.copy(frameLimiter = v.toBooleanStrict()) },
            Field("eeCycleRate", "Performance", "EECycleRate", "int", { it.eeCycleRate }) { s, v -> s.copy(eeCycleRate = v.toInt()) },
            Field("eeCycleSkip", "Performance", "EECycleSkip", "int", { it.eeCycleSkip }) { s, v -> s.copy(eeCycleSkip = v.toInt()) },
            Field("mtvu", "Performance", "MTVU", "bool", { it.mtvu }) { s, v -> s.copy(mtvu = v.toBooleanStrict()) },
            Field("widescreenPatches", "Game", "WidescreenPatches", "bool", { it.widescreenPatches }) { s, v -> s.copy(widescreenPatches = v.toBooleanStrict()) },
            Field("affinityMode", null, "", "int", { it.affinityMode }) { s, v -> s.copy(affinityMode = v.toInt()) },
            Field("autoProgressiveScan", null, "", "bool", { it.autoProgressiveScan }) { s, v -> s.copy(autoProgressiveScan = v.toBooleanStrict()) },
        )
    }
}
