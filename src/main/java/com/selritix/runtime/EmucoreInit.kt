/*
 * Starts the native core, then prepares everything it needs before a VM can run: USB and lightgun
 * config, the selected BIOS name in native settings, and copies of the BIOS files in the system
 * directory, followed by SDL controller and HID access. The config load, BIOS copy and SDL/HID
 * steps each sit in their own runCatching, so a throw in one is swallowed and later steps still
 * run. The BIOS name step has no such guard. When AUTO_BOOT_BIOS is set, a BIOS start is posted at
 * the end.
 */
package com.selritix.runtime

import com.selritix.input.Lightgun
import com.selritix.input.UsbDevices
import com.selritix.runtime.MainActivityRuntime.Companion.bios
import com.selritix.runtime.MainActivityRuntime.Companion.copyFileViaTemp
import com.selritix.runtime.MainActivityRuntime.Companion.internalBiosDir
import com.selritix.runtime.MainActivityRuntime.Companion.nativeReady
import com.selritix.runtime.MainActivityRuntime.Companion.systemDirPosix
import java.io.File
import kr.co.iefriends.pcsx2.NativeApp
import org.libsdl.app.HIDDeviceManager
import org.libsdl.app.SDLControllerManager

/**
 * For example, ".nomedia" and "bios.bin.migrate.tmp" are rejected, and so are directories.
 */
internal fun acceptCopyableFile(file: File) =
    file.isFile && !file.name.startsWith(".") && !file.name.endsWith(".migrate.tmp")

internal fun MainActivityRuntime.runEmucoreInitBody() {
    NativeApp.initializeOnce(applicationContext)
    // Set only after initializeOnce returns, so observers see true once native init is done.
    nativeReady.value = true
    // Load USB device and lightgun config, push the selected BIOS name to
    // native settings, and copy BIOS files into <systemDir>/bios.
    runCatching {
        // If either load throws, applyAtBoot is skipped, since they share one runCatching.
        UsbDevices.load()
        Lightgun.load()
        UsbDevices.applyAtBoot()
    }
    bios.value?.let { bios ->
        val biosName = File(bios).name
        // Skips the native setting when the path yields no file name.
        if (biosName.isNotEmpty()) {
            NativeApp.setSetting("Filenames", "BIOS", "string", biosName)
            // Commits right after the set, so the BIOS name is applied.
            NativeApp.commitSettings()
        }
    }
    runCatching {
        systemDirPosix()?.takeIf { it.isNotEmpty() }?.let { sys ->
            val biosSrc = internalBiosDir(applicationContext)
            val biosDst = File(sys, "bios")
            // Skips the copy when source and destination resolve to the same directory.
            if (biosDst.absolutePath != biosSrc.absolutePath) {
                biosDst.mkdirs()
                // Regular files only; skip hidden files and leftover migration temps.
                biosSrc.listFiles(BiosFileFilter())?.forEach { src ->
                    val dst = File(biosDst, src.name)
                    // Compares only existence and size, so a same-size file with different
                    // contents is not recopied.
                    if (!dst.exists() || dst.length() != src.length()) {
                        copyFileViaTemp(src, dst)
                    }
                }
            }
        }
    }
    // Bring up SDL controller input and HID device access.
    runCatching {
        SDLControllerManager.nativeSetupJNI()
        SDLControllerManager.initialize()
        HIDDeviceManager.acquire(applicationContext)
    }
    println("PCSX2_INIT")
    // Posted to the UI handler, so the BIOS start runs after this body has returned.
    if (AUTO_BOOT_BIOS) MainActivityRuntime.vmUiHandler.post { MainActivityRuntime.startBios() }
}
