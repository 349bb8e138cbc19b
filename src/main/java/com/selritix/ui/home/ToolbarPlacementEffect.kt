package com.selritix.ui.home

// Tells the input controller whether the toolbar sits at the bottom.
internal fun toolbarPlacementEffect(toolbarBottom: Boolean) {
    // Only stores the flag; the controller reads it later.
    HomeInputController.toolbarAtBottom = toolbarBottom
}
