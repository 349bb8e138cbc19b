package com.selritix.runtime

import android.widget.Toast

internal fun MainActivityRuntime.showSetupRecoveryToast() {
    if (MainActivityRuntime.setupRecoveryNeeded.value) {
        Toast.makeText(
            applicationContext,
            "Couldn't open your saved game folder — this can happen after " +
                "reinstalling or restoring a backup. Please re-select it.",
            Toast.LENGTH_LONG,
        ).show()
        // Clearing the flag after showing means the toast appears once each time the flag is set,
        // not on every call.
        MainActivityRuntime.setupRecoveryNeeded.value = false
    }
}
