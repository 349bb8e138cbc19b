/*
 * Pairs a ShaderPreset with a list of string segments, both held as read-only properties.
 */
package com.selritix.ui.common

class FoundPreset(val preset: ShaderPreset, val segments: List<String>)
