package com.selritix.ui.common

/**
 * Groups presets under a key with a separate display label.
 */
private data class ShaderGroup(
    val key: String,
    val label: String,
    val presets: List<ShaderPreset>,
)
