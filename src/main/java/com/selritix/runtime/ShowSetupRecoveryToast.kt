/*
 * Shows a long, localized setup-recovery toast when the shared flag is set.
 */
package com.selritix.runtime

import android.widget.Toast
import com.selritix.i18n.I18n

internal fun MainActivityRuntime.showSetupRecoveryToast() {
    if (MainActivityRuntime.setupRecoveryNeeded.value) {
        Toast.makeText(
            applicationContext,
            I18n.get("setup.recovery.toast"),
            Toast.LENGTH_LONG,
        ).show()
        // Clearing the flag keeps later calls from showing the toast again.
        MainActivityRuntime.setupRecoveryNeeded.value = false
    }
}
