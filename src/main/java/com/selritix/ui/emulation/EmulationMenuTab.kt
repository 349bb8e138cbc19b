/*
 * Lists the emulation menu's tabs in declaration order; each entry holds a titleKey string naming
 * its title.
 */
package com.selritix.ui.emulation

enum class EmulationMenuTab(val titleKey: String) {
    Session("games.info.inGameMenu.title"),
    Graphics("tab.renderer"),
    Fixes("tab.fixes"),
    Performance("tab.performance"),
    Controls("tab.controls"),
    Options("action.settings"),
    Achievements("ra.title")
}
