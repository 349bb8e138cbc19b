package com.selritix.ui.settings

/** Tabs of the PS1 settings screen. */
enum class Ps1Tab { Video, Emulation, Audio, Bios, Advanced, Cheats }
