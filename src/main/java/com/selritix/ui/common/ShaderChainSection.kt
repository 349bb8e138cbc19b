/*
 * Builds the shader settings. Scanned presets are grouped by folder, and the folders are sorted
 * into families by keywords found in their path; each family and each group gets a switch. The
 * switches edit ShaderChain.state through toggleFamily and toggleGroup, which both end in
 * ShaderChain.set. That call writes the chain to prefs and hands the core the matching file paths.
 * The section loads the stored chain when it first enters composition and then redraws from the
 * shared state.
 */
package com.selritix.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.settings.Ps1InfoRow
import java.io.File
import kr.co.iefriends.pcsx2.NativeApp

/** A preset file (.slangp / .glslp) of an installed pack; [path] is relative to the pack. */
class ShaderPreset(val pack: String, val path: String, val file: File) {
    /**
     * The id is the key kept in the chain, so two packs with the same relative path stay distinct.
     */
    val id: String get() = "$pack/$path"
    val name: String get() = file.nameWithoutExtension
}

/** A scanned preset. */
class PresetWithConfig(val found: FoundPreset)

/** Groups of one kind (CRT, handheld, smoothing, ...), told apart by folder names. */
class ShaderFamily(val key: String, val groups: List<ShaderGroup>)

/**
 * The shader chain: preset ids applied in order, kept in prefs and given to the core as the
 * presets' file paths joined by ';'.
 */
object ShaderChain {
    private const val KEY = "gfx.shaderChain"
    val state = mutableStateOf<List<String>>(emptyList())

    fun load() {
        // Stored as ids separated by newlines; empty pieces are dropped, so a missing key or an
        // empty string gives an empty chain.
        state.value = MainActivityRuntime.prefs.getString(KEY, "").orEmpty().split('\n').filter { it.isNotEmpty() }
    }

    /** Makes [next] the chain of [chain]; returns it. */
    fun set(chain: MutableState<List<String>>, next: List<String>): List<String> {
        // Each call updates the state, then prefs, then the core settings, which take effect on
        // commitSettings.
        chain.value = next
        MainActivityRuntime.prefs.edit().putString(KEY, next.joinToString("\n")).apply()
        // Each id becomes a path under filesDir/shaders, e.g. "pack/crt/a.slangp" becomes
        // <filesDir>/shaders/pack/crt/a.slangp; an empty chain sends an empty string.
        NativeApp.setSetting("EmuCore/GS", "ShaderChain", "string", next.joinToString(";") { File(MainActivityRuntime.appContext.filesDir, "shaders/$it").path })
        NativeApp.commitSettings()
        return next
    }
}

/** Turns a group on (its first preset joins the chain unless one of it is there) or off (all its presets leave it). */
fun toggleGroup(state: MutableState<List<String>>, group: ShaderGroup, enabled: Boolean): List<String> {
    val ids = group.presets.map { it.id }
    val cur = state.value
    // Off removes every preset of the group wherever it sits. On appends the group's first preset
    // at the end, or changes nothing if any of its presets is already in the chain. The order of
    // the other entries is kept either way.
    return ShaderChain.set(state, if (!enabled) cur - ids.toSet() else if (ids.any { it in cur }) cur else cur + ids.first())
}

/** Turns a family on (its first group) or off (every preset of the family leaves the chain). */
fun toggleFamily(state: MutableState<List<String>>, family: ShaderFamily, enabled: Boolean): List<String> =
    if (enabled) toggleGroup(state, family.groups.first(), true)
    else ShaderChain.set(state, state.value - family.groups.flatMap { g -> g.presets.map { it.id } }.toSet())

/**
 * Looks up "shader.family.<key>" in I18n, e.g. shader.family.crt; the description uses the same
 * key with ".desc" appended.
 */
fun familyDisplayName(family: ShaderFamily): String = I18n.get("shader.family.${family.key}")

fun familyDescription(family: ShaderFamily): String = I18n.get("shader.family.${family.key}.desc")

/**
 * Order matters: a group key is checked against these lists from top to bottom and takes the first
 * family that has a word contained in it.
 */
private val FAMILY_WORDS = listOf(
    "crt" to listOf("crt"),
    "handheld" to listOf("handheld", "lcd", "gameboy"),
    "smooth" to listOf("xbr", "xbrz", "hqx", "scalefx", "sabr", "eagle", "smooth"),
    "sharp" to listOf("sharp", "pixel", "bilinear"),
    "color" to listOf("ntsc", "color", "misc"),
)

/** Presets grouped by their folder within the pack, the groups by family. */
internal fun shaderFamilies(scanned: List<PresetWithConfig>): List<ShaderFamily> {
    // Presets that share a pack and a folder path form one group keyed "pack/folder path". A
    // preset with segments [crt, lcd, x.slangp] in pack p gets key "p/crt/lcd" and the label
    // "lcd". A preset at the pack root gets the key "p/" and the pack name as its label.
    val groups = scanned.groupBy { p -> p.found.preset.pack + "/" + p.found.segments.dropLast(1).joinToString("/") }
        .map { (key, ps) ->
            ShaderGroup(key, ps.first().found.segments.dropLast(1).lastOrNull() ?: ps.first().found.preset.pack, ps.map { it.found.preset })
        }
    // The whole key, pack name included, is lowercased and searched for substrings, so "p/crt/lcd"
    // matches crt before handheld. A key with no matching word goes to "other", and the families
    // come out sorted by key, e.g. color before crt.
    return groups.groupBy { g ->
        val k = g.key.lowercase()
        FAMILY_WORDS.firstOrNull { (_, words) -> words.any { it in k } }?.first ?: "other"
    }.map { (key, gs) -> ShaderFamily(key, gs) }.sortedBy { it.key }
}

/** Families and groups of the scanned presets, each with a switch, then the resulting chain. */
@Composable
fun ShaderChainSection(scanned: State<List<PresetWithConfig>>) {
    // Runs once each time the section enters composition, reloading the chain from prefs.
    LaunchedEffect(Unit) { ShaderChain.load() }
    // Reading the state here recomposes the section whenever the chain changes.
    val chain = ShaderChain.state.value
    Column {
        Text(str("shader.chain.title"), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp))
        // A family's switch is on when any preset of any of its groups is in the chain.
        shaderFamilies(scanned.value).forEach { family ->
            SettingToggleRow(
                label = familyDisplayName(family),
                checked = family.groups.any { g -> g.presets.any { it.id in chain } },
                note = familyDescription(family),
            ) { toggleFamily(ShaderChain.state, family, it) }
            family.groups.forEach { group ->
                Column(Modifier.padding(start = 20.dp)) {
                    // Groups are indented under their family, and each note lists the group's
                    // preset names.
                    SettingToggleRow(
                        label = group.label,
                        checked = group.presets.any { it.id in chain },
                        note = group.presets.joinToString { it.name },
                    ) { toggleGroup(ShaderChain.state, group, it) }
                }
            }
        }
        // Shows the chain in order, each id cut to its file name without the extension, e.g.
        // "p/crt/a.slangp" becomes "a".
        Ps1InfoRow(str("shader.chain.current"), chain.joinToString(" → ") { it.substringAfterLast('/').substringBeforeLast('.') })
    }
}
