/*
 * While running, starts a play-time session for the current game's settings key, which may be
 * null; any other state ends the session.
 */
package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.PlayTime

internal fun MainActivityRuntime.updatePlayTime() {
    if (MainActivityRuntime.eState.value == EmuState.RUNNING) PlayTime.startSession(MainActivityRuntime.currentGame.value?.settingsKey)
    else PlayTime.endSession()
}
