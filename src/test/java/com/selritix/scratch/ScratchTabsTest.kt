package com.selritix.scratch

import com.selritix.AppTest
import com.selritix.ui.settingshub.openSettings
import org.junit.Test

class ScratchTabsTest : AppTest() {
    @Test
    fun tabs() {
        start()
        waitFor("games") { shown("Another Game") }
        openSettings("Audio")
        tap(t("settings.ps1"))
        repeat(6) { r ->
            listOf("video", "emulation", "audio", "bios", "advanced", "cheats").forEach { println("TAB $r $it"); tap(t("ps1.tab.$it")) }
        }
    }
}
