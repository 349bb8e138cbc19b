package com.selritix.ui.emulation

import kotlinx.coroutines.delay

// Waits for the close animation before resuming emulation.
internal suspend fun closeMenuAfterDelay(viewModel: EmulationMenuViewModel) {
    delay(220)
    // If the coroutine is cancelled during the delay, both the reset and the resume are skipped.
    viewModel.setDismissHandler(null)
    viewModel.resumeImmediately()
}
