/*
 * Settings pages a Settings route can open on, given as its initial category.
 */
package com.selritix.navigation

enum class SettingsCategory {
    General,
    Info,
    Performance,
    Graphics,
    Audio,
    Bios,
    MemoryCards,
    Controls,
    Hotkeys,
    Network,
    OnScreen,
    Skins,
    Advanced,
    Patches,
    About
}
