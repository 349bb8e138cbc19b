package com.selritix.runtime

import com.selritix.runtime.MainActivityRuntime.Companion.setupComplete

/**
 * Starts emucore init if setup has been completed.
 */
internal fun MainActivityRuntime.kickoffEmucoreInitIfSetupComplete() {
    // Before setup completes this does nothing, so it has to be called again later.
    if (setupComplete.value) kickoffEmucoreInit()
}
