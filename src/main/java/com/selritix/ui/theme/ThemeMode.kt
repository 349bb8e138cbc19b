/*
 * Lists the selectable theme modes, with two flags telling callers whether a mode tracks system
 * dark mode and whether it needs dynamic color.
 */
package com.selritix.ui.theme

enum class ThemeMode {
    System,
    MaterialYou,
    Rgb,
    Custom,
    Light,
    Blue,
    Purple,
    Pink,
    Red,
    Orange,
    Green,
    Teal,
    Cyan,
    Black,
    Oled;

    /**
     * MaterialYou follows isSystemInDarkTheme() only on API 31 and up.
     */
    val followsSystemDarkMode: Boolean
        get() = this == System || this == MaterialYou

    /**
     * Only MaterialYou needs dynamic color, while System follows dark mode without it.
     */
    val requiresDynamicColor: Boolean
        get() = this == MaterialYou
}
