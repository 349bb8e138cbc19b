/*
 * ownerToken is a fresh object per view, so comparing identity tells surfaces apart; setGameActive
 * only toggles keepScreenOn.
 */
package com.selritix.runtime

import android.content.Context
import android.view.SurfaceView

/** The game's render surface; a new one (with a new [ownerToken]) per activity instance. */
class EmuSurfaceView(context: Context) : SurfaceView(context) {
    val ownerToken = Any()

    /** Keeps the screen on while a game runs or is paused. */
    fun setGameActive(active: Boolean) {
        keepScreenOn = active
    }
}
