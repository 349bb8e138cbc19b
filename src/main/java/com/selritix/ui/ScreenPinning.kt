/*
 * Starts and stops the activity's lock task on the UI thread; only starting depends on the pref.
 */
package com.selritix.ui

import android.app.Activity
import com.selritix.runtime.MainActivityRuntime

/** Pins the screen (lock task) during play when the pref [KEY] is on. */
object ScreenPinning {
    const val KEY = "ui.screenPinning"

    fun start(activity: Activity) {
        if (!MainActivityRuntime.prefs.getBoolean(KEY, false)) return
        // runCatching swallows any exception that startLockTask throws, so a refused pin leaves
        // play unaffected.
        activity.runOnUiThread { runCatching { activity.startLockTask() } }
    }

    fun stop(activity: Activity) {
        activity.runOnUiThread { runCatching { activity.stopLockTask() } }
    }
}
