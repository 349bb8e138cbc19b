/*
 * Connects Compose rows to SettingsControllerNav for gamepad use. controllerFocusable registers a
 * row while it is composed, keeps its handlers current and reports its root position after each
 * layout. It also reacts to selection with a border and a scroll. PadBackEffect opens a screen's
 * pad scope and routes the pad's back to that screen.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp

/**
 * Makes this row reachable by gamepad: registers it with [SettingsControllerNav] under [id] while
 * composed (confirm = [onClick], left/right adjust; a screen fading in may take over the id), reports
 * its position, and rings it and scrolls it into view while selected.
 */
fun Modifier.controllerFocusable(
    id: String,
    onClick: (() -> Unit)? = null,
    onLeft: (() -> Unit)? = null,
    onRight: (() -> Unit)? = null,
    layer: String? = null,
): Modifier = composed {
    // The registered lambdas read these holders, so new handler objects take effect without
    // registering again.
    val click = rememberUpdatedState(onClick)
    val left = rememberUpdatedState(onLeft)
    val right = rememberUpdatedState(onRight)
    // Keyed on which handlers exist, not on their identity, so a recomposition keeps the selection.
    DisposableEffect(id, layer, onClick != null, onLeft != null, onRight != null) {
        val item = SettingsControllerNav.register(
            id,
            onConfirm = onClick?.let { { click.value?.invoke() } },
            onLeft = onLeft?.let { { left.value?.invoke() } },
            onRight = onRight?.let { { right.value?.invoke() } },
            layer = layer,
        )
        onDispose { SettingsControllerNav.unregister(id, item) }
    }
    val selected = SettingsControllerNav.isSelected(id)
    val requester = remember { BringIntoViewRequester() }
    // Runs on each change of selection. A failed scroll is ignored.
    LaunchedEffect(selected) { if (selected) runCatching { requester.bringIntoView() } }
    this
        .onGloballyPositioned { val p = it.positionInRoot(); SettingsControllerNav.setPosition(id, p.x, p.y) }
        .bringIntoViewRequester(requester)
        .then(if (selected) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(22.dp)) else Modifier)
}

/** Starts the pad scope [scope] of a screen and sends the pad's back to [onBack] while the screen is shown. */
@Composable
fun PadBackEffect(scope: String, onBack: () -> Unit) = DisposableEffect(Unit) {
    SettingsControllerNav.begin(scope)
    SettingsControllerNav.onBack = onBack
    // Cleared only if it is still this screen's handler, so a screen that set its own in between
    // keeps it.
    onDispose { if (SettingsControllerNav.onBack === onBack) SettingsControllerNav.onBack = null }
}
