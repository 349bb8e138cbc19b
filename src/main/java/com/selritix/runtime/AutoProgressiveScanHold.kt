/*
 * holdAutoProgressiveScan is a suspend routine that first polls for the VM in 100 ms steps. It
 * then presses Y and A on pad 0 again on every 200 ms tick, tracking elapsed hold time and time
 * since the CRC became valid. A finally block releases both buttons on any exit, including
 * coroutine cancellation during delay.
 */
package com.selritix.runtime

import android.view.KeyEvent
import kotlinx.coroutines.delay
import kr.co.iefriends.pcsx2.NativeApp

// Waits up to 15 s for the VM, then keeps the Y and A buttons held until the game CRC
// has been valid for 8 s or 30 s have passed.
internal suspend fun holdAutoProgressiveScan() {
    // Only the sleep time is counted, so the real wait can be slightly longer than 15 s.
    var waitedMs = 0L
    while (!NativeApp.hasActiveVM() && waitedMs < 15000L) {
        delay(100L)
        waitedMs += 100L
    }
    if (!NativeApp.hasActiveVM()) return
    var heldMs = 0L
    // -1 means no valid CRC has been seen yet. The first valid read sets it to 0. It is never
    // reset on an invalid read, so valid ticks add up without needing to be consecutive: 41 valid
    // ticks reach 8000.
    var crcStableMs = -1L
    var pressing = false
    try {
        // Setting this before the first press lets the finally block release the buttons if
        // anything after this point throws or is cancelled.
        pressing = true
        if (!NativeApp.hasActiveVM()) return
        NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_Y, 0, true)
        NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_A, 0, true)
        delay(200L)
        heldMs += 200L
        while (true) {
            val crc = runCatching { NativeApp.getGameCRC() }.getOrNull()
            // A CRC counts as booted only when it is exactly eight characters long and not
            // "00000000".
            val bootReached = crc != null && crc.length == 8 && crc != "00000000"
            if (bootReached) {
                crcStableMs = if (crcStableMs < 0L) 0L else crcStableMs + 200L
                if (crcStableMs >= 8000L) break
            }
            // heldMs starts at 200 and grows by 200 per loop, so the 30 s cap is reached after
            // about 149 loop passes.
            if (heldMs >= 30000L || !NativeApp.hasActiveVM()) break
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_Y, 0, true)
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_A, 0, true)
            pressing = true
            delay(200L)
            heldMs += 200L
        }
    } finally {
        // The buttons are released only while a VM still exists to receive them.
        if (pressing && NativeApp.hasActiveVM()) {
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_Y, 0, false)
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_A, 0, false)
        }
    }
}
