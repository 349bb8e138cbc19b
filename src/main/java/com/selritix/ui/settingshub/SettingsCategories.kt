package com.selritix.ui.settingshub

import com.selritix.config.Settings
import com.selritix.navigation.SettingsCategory

/** The [Settings] fields (by name) each category edits; a category not listed has none to reset. */
internal val CategoryKeys: Map<SettingsCategory, Set<String>> = mapOf(
    SettingsCategory.Performance to setOf("eeCycleRate", "affinityMode", "autoProgressiveScan"),
    SettingsCategory.Advanced to setOf("eeCycleSkip", "mtvu"),
    SettingsCategory.Graphics to setOf("renderer", "upscaleMultiplier", "textureFiltering", "aspectRatio", "vsync", "frameLimiter"),
    SettingsCategory.Patches to setOf("widescreenPatches"),
)

fun categoryOverrideKeys(category: SettingsCategory): Set<String> = CategoryKeys[category].orEmpty()

fun categoryHasResettableSettings(category: SettingsCategory): Boolean = categoryOverrideKeys(category).isNotEmpty()

/** [overrides] without [keys]; null when nothing is left. */
fun pruneOverrides(overrides: Map<String, String>, keys: Collection<String>): Map<String, String>? =
    (overrides - keys.toSet()).takeIf { it.isNotEmpty() }

/** [s] with the category's fields back at their defaults. */
fun resetCategory(s: Settings, category: SettingsCategory): Settings =
    s.with(Settings().toMap().filterKeys { it in categoryOverrideKeys(category) })
