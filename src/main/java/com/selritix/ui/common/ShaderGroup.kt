/*
 * Bundles a key, label and preset list; data-class equality compares all three.
 */
package com.selritix.ui.common

data class ShaderGroup(
    val key: String,
    val label: String,
    val presets: List<ShaderPreset>,
)
