/*
 * Gives the runtime a member-style call into the companion's launch check, which ignores the
 * receiver.
 */
package com.selritix.runtime

internal fun MainActivityRuntime.launchPendingExternalGame() {
    MainActivityRuntime.launchPendingExternalGameIfReady()
}
