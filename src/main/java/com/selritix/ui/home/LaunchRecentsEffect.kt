package com.selritix.ui.home

import com.selritix.GameInfo

// Registers the recent games with the input controller so they can be launched by index.
internal fun launchRecentsEffect(
    shownRecents: List<GameInfo>,
    viewModel: HomeViewModel,
) {
    // Indexes past the list launch nothing, because getOrNull gives null.
    HomeInputController.setRecents(shownRecents.size) { index ->
        shownRecents.getOrNull(index)?.let(viewModel::launch)
    }
}
