/*
 * Draws the touch controls over a running game in Compose and turns touches into pad input and app
 * actions. TouchControlsOverlay reads TouchControls state to decide what to show, then places each
 * layout button by its fractional centre. TouchButton hands each kind of control to its own
 * handler: the d-pad and half-screen sticks quantise finger positions and send only changes, while
 * press buttons go through a press gesture or a macro. Edit mode swaps all of this for drag and
 * select handling that rewrites the active layout. The d-pad and half-screen loops release what
 * they hold in finally blocks. EditToolbar edits profiles, grid snap and the selected button.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import com.selritix.ControllerSkinStore
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.input.AndroidGyroscopeInput
import com.selritix.input.ControllerMappings.Action
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.GameOsd
import com.selritix.ui.emulation.EmulationMenuInputController
import com.selritix.ui.WindowImpl
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt
import kr.co.iefriends.pcsx2.NativeApp

/**
 * The touch controls over a running game: the active layout's buttons, the gesture or half-screen
 * stick layer, the layout editor, auto-hide after [TouchControls.autoHideSeconds] and the gyro.
 */
@Composable
fun TouchControlsOverlay() {
    val tc = TouchControls
    val edit = tc.editMode.value
    // Nothing is drawn when the overlay is switched off outside edit mode, or while WindowImpl
    // reports its overlay visible.
    if ((!tc.shown.value && !edit) || WindowImpl.overlayVisible.value) return
    var size by remember { mutableStateOf(IntSize.Zero) }
    val hideAfter = tc.autoHideSeconds.intValue
    // Keyed on the interaction counter, so each new touch cancels the running hide countdown and
    // starts another; edit mode or 0 seconds skips it.
    LaunchedEffect(tc.interaction.intValue, hideAfter, edit) {
        if (hideAfter > 0 && !edit) HideOverlayAfterDelay(hideAfter)
    }
    // The gyro input exists only while this branch stays in composition; leaving it, for example
    // by entering edit mode, runs the GyroDisposable.
    if (tc.gyro.value && !edit) {
        val ctx = LocalContext.current
        DisposableEffect(Unit) {
            val gyro = AndroidGyroscopeInput().also { it.start(ctx) }
            MainActivityRuntime.setGyroRecenterHook(gyro::recenter)
            GyroDisposable(gyro)
        }
    }
    Box(
        Modifier.fillMaxSize()
            .onSizeChanged {
                size = it
                // Orientation comes from the overlay's own size and selects which layout
                // TouchControls.layout returns.
                tc.portrait.value = it.height > it.width
                OverlayDimsReporter(it.width.toFloat(), it.height.toFloat()).report()
            }
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        // The Initial pass sees each down before the children's handlers do.
                        // Nothing is consumed, so every fresh press also reaches the buttons and
                        // only restarts auto-hide.
                        val e = awaitPointerEvent(PointerEventPass.Initial)
                        if (e.changes.any { it.pressed && !it.previousPressed }) tc.noteTouchInteraction()
                    }
                }
            },
    ) {
        val w = size.width.toFloat()
        val h = size.height.toFloat()
        // The layer under the buttons is a release handler in edit mode, the half-screen sticks
        // when they are enabled, and the gesture layer otherwise.
        when {
            edit -> Box(Modifier.fillMaxSize().pointerInput(Unit, SelectedButtonReleaseHandler))
            tc.halfScreenSticks.value -> HalfScreenSticks()
            else -> GestureLayer(w, h)
        }
        // Disabled buttons appear only in edit mode, where they are drawn faded.
        if (tc.visible.value || edit) tc.layout.buttons.forEach { cfg ->
            if (cfg.enabled || edit) key(cfg.id, edit) { TouchButton(cfg, w, h, edit) }
        }
        if (edit) EditToolbarContent()
    }
}

@Composable
private fun TouchButton(cfg: TouchButtonCfg, w: Float, h: Float, edit: Boolean) {
    val sizePx = with(LocalDensity.current) { cfg.sizeDp.dp.toPx() }
    // The offset puts the centre at the fractions: normX 0.5 on a 2000 px overlay with a 100 px
    // button gives x = 1000 - 50 = 950.
    val place = Modifier
        .offset { IntOffset((cfg.normX * w - sizePx / 2).roundToInt(), (cfg.normY * h - sizePx / 2).roundToInt()) }
        .size(cfg.sizeDp.dp)
    // In edit mode the button only shows its face and takes editor gestures; it sends no input.
    if (edit) {
        val selected = TouchControls.selectedButton.value == cfg.id
        Box(
            place.alpha(if (cfg.enabled) 1f else 0.4f)
                .then(if (selected) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape) else Modifier)
                .pointerInput(cfg.id) { detectTapGestures(onPress = { editGestureDrag(this, it, cfg) }) }
                .pointerInput(cfg.id) { editDrag(cfg.id) },
        ) {
            when (cfg.id) {
                TouchButtonId.DPAD -> DpadFace(DpadState())
                else -> Part(cfg.id.skinKey, cfg.id, false, Modifier.fillMaxSize())
            }
        }
        return
    }
    when (cfg.id) {
        TouchButtonId.DPAD -> DpadButton(place)
        TouchButtonId.L_STICK, TouchButtonId.R_STICK -> StickButton(cfg, place)
        else -> PressButton(cfg.id, place)
    }
}

/**
 * Moves the button with the finger and snaps it where the drag ends; a tap (select, snap) is
 * [editGestureDrag]'s, whose press a drag cancels.
 */
private suspend fun PointerInputScope.editDrag(id: TouchButtonId) = awaitEachGesture {
    // Unconsumed is not required, since the tap detector on the same button also sees this down.
    awaitFirstDown(requireUnconsumed = false)
    var moved = false
    while (true) {
        // The drag ends when no pointer is pressed any more.
        val c = awaitPointerEvent().changes.firstOrNull { it.pressed } ?: break
        // Uses the raw delta, so movement still counts after the tap detector has consumed it.
        val d = c.positionChangeIgnoreConsumed()
        // Movement is skipped while the overlay dimensions are unknown.
        val dims = OverlayDims.last ?: continue
        if (d == Offset.Zero) continue
        moved = true
        // Deltas become fractions: 24 px on a 1200 px wide overlay adds 0.02, clamped to 0..1.
        TouchControls.updateButton(id) {
            it.copy(
                normX = (it.normX + d.x / dims.widthPx).coerceIn(0f, 1f),
                normY = (it.normY + d.y / dims.heightPx).coerceIn(0f, 1f),
            )
        }
    }
    val dims = OverlayDims.last
    // Snapping follows only a real drag with grid snap on; the grid is a 24th of the width, for
    // example 80 px at 1920.
    if (moved && dims != null && TouchControls.gridSnap.value) {
        TouchControls.updateButton(id) { snapButton(dims, dims.widthPx / 24f, it) }
    }
}

@Composable
private fun PressButton(id: TouchButtonId, modifier: Modifier) {
    val pressed = remember { mutableStateOf(false) }
    val latched = remember { mutableStateOf(false) }
    // hold is false for buttons without a pad action, such as function and macro buttons.
    val hold = TouchControls.tapToHold.value && id.action != null
    // Macro buttons are recognised by their enum name prefix.
    val macro = id.name.startsWith("MACRO")
    Box(
        modifier.pointerInput(id, hold) {
            awaitPointerEventScope {
                if (macro) macroPressGesture(id)
                else pressGesture(hold, { pressed.value = it; runFunction(id, it) }, latched, id.keycode)
            }
        },
    ) { Part(id.skinKey, id, pressed.value || latched.value, Modifier.fillMaxSize()) }
}

/** The function buttons: what they do on their press and release edges. */
private fun runFunction(id: TouchButtonId, pressed: Boolean) {
    // Other ids, including all pad buttons, do nothing here.
    when (id) {
        TouchButtonId.PAUSE -> if (pressed) EmulationMenuInputController.open()
        // Follows the button both ways; sendDigital reads it on every touch button edge.
        TouchButtonId.PRESSURE -> TouchControls.pressure.value = pressed
        TouchButtonId.FAST_FORWARD -> MainActivityRuntime.setFastForward(pressed)
        TouchButtonId.LOAD_STATE -> if (pressed) MainActivityRuntime.instance?.loadState(MainActivityRuntime.QUICK_SLOT)
        TouchButtonId.SAVE_STATE -> if (pressed) MainActivityRuntime.saveQuickState()
        // The native screenshot runs off the UI thread. An exception or a null path shows the
        // failure toast; otherwise the saved message shows with %s replaced by the path.
        TouchButtonId.SCREENSHOT -> if (pressed) thread {
            val path = runCatching { NativeApp.saveScreenshot() }.getOrNull()
            GameOsd.toast(if (path != null) I18n.get("touch.screenshot.saved").replace("%s", path) else I18n.get("touch.screenshot.failed"))
        }
        else -> Unit
    }
}

@Composable
private fun DpadButton(modifier: Modifier) {
    val state = remember { mutableStateOf(DpadState()) }
    Box(modifier.pointerInput(Unit) { awaitPointerEventScope { dpadLoop(state) } }) { DpadFace(state.value) }
}

@Composable
private fun DpadFace(s: DpadState) = Box(Modifier.fillMaxSize()) {
    listOf(
        Triple("up", s.up, Alignment.TopCenter), Triple("down", s.down, Alignment.BottomCenter),
        Triple("left", s.left, Alignment.CenterStart), Triple("right", s.right, Alignment.CenterEnd),
    ).forEach { (k, on, a) -> Part(k, null, on, Modifier.fillMaxSize(0.36f).align(a)) }
}

/** D-pad: the first finger's angle from the centre picks one direction, or two on a diagonal. */
private suspend fun AwaitPointerEventScope.dpadLoop(state: MutableState<DpadState>) {
    try {
        while (true) {
            // Only the first listed pointer change counts.
            val c = awaitPointerEvent().changes.firstOrNull()
            val next = if (c == null || !c.pressed) DpadState()
            else dpadAt(c.position.x / size.width * 2 - 1, c.position.y / size.height * 2 - 1)
            // Pad keys are sent only when the set of directions changes.
            if (next != state.value) {
                sendDpad(state.value, next)
                state.value = next
            }
        }
    } finally {
        // Runs when the loop is cancelled, for example when the pointerInput restarts or leaves
        // composition, and releases every held direction.
        sendDpad(state.value, DpadState())
        state.value = DpadState()
    }
}

private fun dpadAt(nx: Float, ny: Float): DpadState {
    // Within 0.2 of the centre nothing is pressed.
    if (hypot(nx, ny) < 0.2f) return DpadState()
    val a = Math.toDegrees(atan2(ny, nx).toDouble())
    // Angles grow clockwise because y points down, so up is negative. Each direction spans 135
    // degrees, so neighbours overlap by 45: -45 gives up and right, -90 gives only up, and 0 gives
    // only right.
    return DpadState(up = a in -157.5..-22.5, down = a in 22.5..157.5, left = abs(a) > 112.5, right = abs(a) < 67.5)
}

private fun sendDpad(a: DpadState, b: DpadState) {
    // A direction is sent only when it differs between a and b, and it takes b's value.
    if (a.up != b.up) sendDigital(Action.DPAD_UP.code, b.up)
    if (a.down != b.down) sendDigital(Action.DPAD_DOWN.code, b.down)
    if (a.left != b.left) sendDigital(Action.DPAD_LEFT.code, b.left)
    if (a.right != b.right) sendDigital(Action.DPAD_RIGHT.code, b.right)
}

@Composable
private fun StickButton(cfg: TouchButtonCfg, modifier: Modifier) {
    val density = LocalDensity.current
    // These states go to StickDragHandler; the drawing below reads shift, thumb and last.
    val thumb = remember { mutableStateOf<Offset?>(Offset.Zero) }
    val origin = remember { mutableStateOf<Offset?>(null) }
    val shift = remember { mutableStateOf<Offset?>(Offset.Zero) }
    val last = remember { mutableStateOf(StickEmit()) }
    val left = cfg.id == TouchButtonId.L_STICK
    // Rebuilt when the size changes, since the handler is built from cfg and density.
    val handler = remember(cfg.sizeDp) { StickDragHandler(density, cfg, thumb, origin, shift, last, StickCodes.of(left)) }
    Box(modifier.pointerInput(cfg.sizeDp, handler)) {
        val base = shift.value ?: Offset.Zero
        // The knob sits at the base shift plus the thumb offset; a null state counts as no offset.
        val knob = base + (thumb.value ?: Offset.Zero)
        // The base lights up while any direction is non-zero.
        Part(cfg.id.skinKey, null, last.value.any(), Modifier.fillMaxSize().offset { base.round() })
        Part(if (left) "analog_stick_left" else "analog_stick_right", null, true,
            Modifier.fillMaxSize(0.45f).align(Alignment.Center).offset { knob.round() })
    }
}

/** Each half of the screen is a stick whose centre is where the finger lands. */
@Composable
private fun HalfScreenSticks() = Box(
    Modifier.fillMaxSize().pointerInput(Unit) {
        // Full deflection is 48 dp from where the finger landed, so 24 dp to the right gives nx
        // 0.5.
        val cap = 48.dp.toPx()
        val tracks = HashMap<PointerId, HalfStickTrack>()
        try {
            awaitPointerEventScope {
                while (true) for (c in awaitPointerEvent().changes) {
                    val t = tracks[c.id]
                    if (t == null) {
                        val leftHalf = c.position.x < size.width / 2f
                        // A track starts only on a fresh down in a half that has no finger yet, so
                        // each half follows one finger and other pointers are ignored.
                        if (c.pressed && !c.previousPressed && tracks.values.none { it.leftHalf == leftHalf }) {
                            tracks[c.id] = HalfStickTrack(leftHalf, c.position)
                        }
                        continue
                    }
                    val d = (c.position - t.origin) / cap
                    // Lifting gives an empty StickEmit, so the diff below releases what was held
                    // before the track is dropped.
                    val next = if (c.pressed) computeStickEmit(d.x.coerceIn(-1f, 1f), d.y.coerceIn(-1f, 1f), t.leftHalf) else StickEmit()
                    if (next != t.last) {
                        applyStickDiff(StickCodes.of(t.leftHalf), t.last, next)
                        t.last = next
                    }
                    // The track is removed only after its release has been sent above.
                    if (!c.pressed) tracks.remove(c.id)
                }
            }
        } finally {
            // On cancellation every stick still tracked is released.
            tracks.values.forEach { releaseStick(StickCodes.of(it.leftHalf), it.last) }
        }
    },
)

/** A skin image ([key] of ControllerSkinStore), else a disc with [id]'s label. */
@Composable
private fun Part(key: String?, id: TouchButtonId?, on: Boolean, modifier: Modifier) {
    val ctx = LocalContext.current
    val skin = ControllerSkinStore.activeSkinId.value
    // Reloaded when the key or the active skin changes; a null key or a null bitmap falls back to
    // the labelled disc.
    val img: ImageBitmap? = remember(key, skin) { key?.let { ControllerSkinStore.bitmapForKey(ctx, it) } }
    // Unpressed parts draw at 70% opacity.
    val m = modifier.alpha(if (on) 1f else 0.7f)
    if (img != null) Image(img, null, m)
    else Box(m.clip(CircleShape).background(Color(if (on) 0xDDFFFFFF else 0x77FFFFFF)), contentAlignment = Alignment.Center) {
        if (id != null) Text(str("touch.button.${id.name}"), color = Color.Black, fontSize = 12.sp, maxLines = 1)
    }
}

/** The layout editor's bar: profiles, grid snap, the selected button's size, visibility and macro keys. */
@Composable
fun EditToolbar(modifier: Modifier = Modifier) {
    val tc = TouchControls
    val sel = tc.selectedButton.value
    // Holds the name typed for a new profile, which is cleared after adding.
    var name by remember { mutableStateOf("") }
    Surface(modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.94f)) {
        Column(Modifier.padding(8.dp)) {
            Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                // Each tap selects the next profile, wrapping from the last to the first.
                TextButton({ tc.selectProfile(tc.activeProfile.intValue + 1) }) { Text(tc.profile.name) }
                TextField(name, { name = it }, Modifier.width(180.dp), singleLine = true, placeholder = PlaceholderHost)
                // The copy gets the trimmed name, and a blank name keeps the button disabled.
                TextButton({ tc.addProfile(name.trim()); name = "" }, enabled = name.isNotBlank()) { Text(str("touch.profiles.add")) }
                Checkbox(tc.gridSnap.value, { tc.set(tc.gridSnap, it) })
                Text(str("touch.edit.grid"))
                TextButton({ tc.resetLayout() }) { Text(str("touch.edit.reset")) }
                // Leaving edit mode also clears the selection.
                TextButton({ tc.selectedButton.value = null; tc.editMode.value = false }) { Text(str("touch.edit.done")) }
            }
            if (sel != null) Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(str("touch.button.${sel.name}"))
                // Sizes move in 4 dp steps and stay within 24 to 240 dp.
                TextButton({ tc.updateButton(sel) { it.copy(sizeDp = (it.sizeDp - 4f).coerceAtLeast(24f)) } }) { Text("−") }
                TextButton({ tc.updateButton(sel) { it.copy(sizeDp = (it.sizeDp + 4f).coerceAtMost(240f)) } }) { Text("+") }
                // Read from the current orientation's layout; a missing entry counts as hidden.
                val shown = tc.layout.buttons.firstOrNull { it.id == sel }?.enabled == true
                TextButton({ tc.updateButton(sel) { it.copy(enabled = !shown) } }) { Text(str(if (shown) "touch.edit.hide" else "touch.edit.show")) }
                if (sel.name.startsWith("MACRO")) {
                    // Starts from the saved keys and resets when another button is selected.
                    var keys by remember(sel) { mutableStateOf(tc.macroKeys(sel)) }
                    Text(str("touch.edit.macroKeys"))
                    // Only buttons with a pad action can be added to a macro.
                    TouchButtonId.entries.filter { it.action != null }.forEach { b ->
                        val on = b.keycode in keys
                        // Toggles the code and saves the whole list at once.
                        TextButton({ keys = if (on) keys - b.keycode else keys + b.keycode; tc.setMacro(sel, keys) }) {
                            Text(str("touch.button.${b.name}"), color = if (on) MaterialTheme.colorScheme.primary else Color.Gray)
                        }
                    }
                }
            }
        }
    }
}
