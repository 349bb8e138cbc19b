/*
 * Clears the library background when invoked, as a no-argument callback.
 */
package com.selritix.ui.home

class BackgroundClearAction(
    private val background: LibraryBackground,
) : () -> Unit {
    override fun invoke() {
        background.clear()
    }
}
