/*
 * Waits for the native side to report a game serial and then records the current game's identity
 * from the launch path, for when a game was started from a path before any game was selected. It
 * polls every 250 ms on the given handler and makes at most 40 runs. It abandons the work if the
 * run generation has changed, a stop is in progress, the emulator is stopped, or another path has
 * already set currentGame.
 */
package com.selritix.runtime

import android.net.Uri
import android.os.Handler
import com.selritix.EmuState
import com.selritix.FilenameParser
import com.selritix.GameInfo
import com.selritix.runtime.MainActivityRuntime.Companion.currentGame
import com.selritix.runtime.MainActivityRuntime.Companion.eState
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunGeneration
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopInProgress
import java.util.Locale
import kr.co.iefriends.pcsx2.NativeApp

class AdoptExternalGameIdentityRunnable(
        private val runGeneration: Long,
        private val handler: Handler,
        private val path: String,
) : Runnable {
    /**
     * Counts runs that found no serial. The 40th failure leaves it at 40 and stops reposting.
     */
    var attempts = 0
    override fun run() {
        // A changed vmRunGeneration means a later start or stop has replaced the run this instance
        // was posted for.
        if (vmRunGeneration != runGeneration ||
                        vmStopInProgress ||
                        eState.value == EmuState.STOPPED ||
                        currentGame.value != null
        ) return
        // A failed native call becomes null. Uppercasing with Locale.ROOT keeps the serial
        // independent of the device locale, and both blank and "00000000" count as not available
        // yet.
        val serial = runCatching {
            NativeApp.getGameSerial()
        }.getOrNull()?.trim()?.uppercase(Locale.ROOT)
                .takeIf { !it.isNullOrEmpty() && it != "00000000" }
        if (serial == null) {
            attempts++
            if (attempts < 40) handler.postDelayed(this, 250L)
            return
        }
        // An unparseable path ends the attempt without scheduling a retry.
        val uri = runCatching { Uri.parse(path) }.getOrNull() ?: return
        // Trimming after the last '/' and ':' reduces a segment that has its own separators to the
        // trailing name, so "dir:sub/game.iso" becomes "game.iso". The raw path is used when the
        // URI has no segment.
        val rawName =
                uri.lastPathSegment
                        ?.substringAfterLast('/')
                        ?.substringAfterLast(':')
                        ?: path.substringAfterLast('/')
        // mediaType is the uppercased extension of the name, or empty when there is no '.', so
        // "game.iso" gives "ISO".
        currentGame.value =
                GameInfo(
                        uri = uri,
                        title = FilenameParser.parse(rawName).first,
                        serialNumber = serial,
                        mediaType = rawName.substringAfterLast('.', "").uppercase(Locale.ROOT),
                )
    }
}
