/*
 * Runs the PS1 settings store against real files: the global TOML, the compiled settings file and
 * the per-game overrides held by Ps1GameSettings. The first test checks that escaping round-trips
 * and that keys the store does not own survive its writes. The second checks how the active game's
 * overrides are applied, which keys a game may override, and clearing overrides one key at a time.
 */
package com.selritix.config

import com.selritix.AppTest
import com.selritix.core.Ps1Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File

class Ps1SettingsStoreTest : AppTest() {
    private val globalFile get() = File(app.filesDir, "settings.global.toml")

    /**
     * Runs before each test, so the overrides are loaded for this test's app.
     */
    @Before
    fun freshOverrides() = Ps1GameSettings.init(app)

    @Test
    fun tomlRoundTripKeepsQuotesHashesCommasAndUnknownKeys() {
        // The value holds a '#' inside quotes and is followed by a trailing comment, and [extra]
        // is a section the store does not write.
        globalFile.writeText("[video]\n    vsync = false\n    my_filter = \"a#b\" # mine\n[extra]\n    foo = 1\n")
        Ps1Config.settingsFile(app).apply { parentFile!!.mkdirs() }.writeText("[video]\n    my_filter = \"a#b\" # mine\n[extra]\n    foo = 1\n")
        // The Kotlin string is C:\cheats "best #1\ with a backslash, quotes and a hash, all of
        // which must survive escaping.
        val file = "C:\\cheats \"best #1\\"
        val codes = listOf("A, \"B\"", "#2")
        // A null game updates the global settings.
        Ps1SettingsStore.update(app, null) { it.copy(cheatsFile = file, cheatsEnabledCodes = codes) }
        val s = Ps1SettingsStore.load(app)
        assertEquals(file, s.cheatsFile)
        assertEquals(codes, s.cheatsEnabledCodes)
        // vsync comes from the global file, so load must read it even though the update did not
        // touch it.
        assertFalse(s.vsync)
        // Keys the store does not write stay in the file they are in: the global one, the compiled one.
        for (f in listOf(globalFile, Ps1Config.settingsFile(app))) {
            assertTrue(f.readText().let { "my_filter = \"a#b\" # mine" in it && "[extra]\n    foo = 1" in it })
        }
        // A write for game "G" leaves the global textureDir empty, as the next two lines check.
        Ps1SettingsStore.update(app, "G") { it.copy(textureDir = "x#\"y") }
        assertEquals("x#\"y", Ps1SettingsStore.load(app, "G").textureDir)
        assertEquals("", Ps1SettingsStore.load(app).textureDir)
    }

    @Test
    fun gameOverridesMergeKeepOnlyGameKeysAndClearOneByOne() {
        // A game's overrides, compiled while no global file exists yet, are not adopted as global.
        Ps1GameSettings.putOverrides("H", mapOf("audio.muted" to "true"))
        // The override is put in memory before any global file exists. The assert below shows it
        // applies only while H is the active game.
        Ps1SettingsStore.setActiveGame(app, "H")
        val inGame = Ps1SettingsStore.active(app).audioMuted
        Ps1SettingsStore.setActiveGame(app, null)
        assertTrue(inGame && !Ps1SettingsStore.load(app).audioMuted)
        val v = Ps1GameSettings.version.intValue
        Ps1SettingsStore.update(app, "G") { it.copy(audioMuted = true) }
        // folders is passed but comes back empty, so it is not a key a game may override.
        val s = Ps1SettingsStore.update(app, "G") { it.copy(quiet = true, folders = listOf("/x")) }
        assertTrue(s.audioMuted && s.quiet && s.folders.isEmpty())
        // Each of the two updates raised the version at least once.
        assertTrue(Ps1GameSettings.version.intValue >= v + 2)
        // Reloading from disk proves the overrides were saved, and only the game keys were saved.
        Ps1GameSettings.init(app)
        assertEquals(mapOf("audio.muted" to "true", "runtime.quiet" to "true"), Ps1GameSettings.overridesFor("G"))
        Ps1SettingsStore.clearOverrides(app, "G", listOf("audio.muted"))
        assertEquals(mapOf("runtime.quiet" to "true"), Ps1GameSettings.overridesFor("G"))
        assertFalse(Ps1SettingsStore.load(app, "G").audioMuted)
        // A blank game id is treated as global: multitap lands in the global settings and no
        // override is recorded.
        Ps1SettingsStore.update(app, " ") { it.copy(multitap = true) }
        assertTrue(Ps1SettingsStore.load(app).multitap && Ps1GameSettings.overridesFor(" ").isEmpty())
    }
}
