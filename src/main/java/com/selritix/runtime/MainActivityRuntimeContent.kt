/*
 * Renders the main screen from the runtime's state. When a surface view exists, it is hosted
 * through AndroidView. The stopped and unsupported states add a full-screen panel. Three effects,
 * keyed on derived booleans, move keyboard focus between the surface and the frontend and resume a
 * paused game once nothing covers it. The surface, its focus requester, eState and the WindowImpl
 * and TouchControls flags are shared values read during composition, so state-backed changes to
 * them recompose this function and can restart the effects.
 */
package com.selritix.runtime

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.selritix.EmuState
import com.selritix.i18n.str
import com.selritix.navigation.AppNavigation
import com.selritix.ui.Colors
import com.selritix.ui.WindowImpl
import com.selritix.ui.touch.TouchControls
import kotlinx.coroutines.delay

/**
 * Icon vector kept across compositions. It is built the first time the emulator-unsupported screen
 * is shown and reused afterwards, because the elvis at the painter call runs the builder only
 * while this is null.
 */
private var androidIcon: ImageVector? = null

@Composable
fun renderMainContent() {
    // Everything in this block needs a surface view; with none, only the state panel below can
    // appear.
    if (MainActivityRuntime.surface.value != null) {
        // Give the surface focus back while a game runs with nothing covering it.
        LaunchedEffect(MainActivityRuntime.surface.value, MainActivityRuntime.eState.value, WindowImpl.showLibrary.value) {
            // The effect's keys are surface, state and library visibility; overlayVisible is read
            // here but is not a key, so it is only consulted when one of those keys changes.
            if (MainActivityRuntime.eState.value == EmuState.RUNNING &&
                !WindowImpl.showLibrary.value &&
                !WindowImpl.overlayVisible.value
            ) {
                val v = MainActivityRuntime.surface.value
                // Both View focus flags are switched on before asking for focus, since a View that
                // is not focusable cannot take it.
                v?.isFocusable = true
                v?.isFocusableInTouchMode = true
                // runCatching swallows any exception from requestFocus, such as the requester not
                // yet being attached to a node, so the effect does not crash.
                runCatching { MainActivityRuntime.focusRequester.requestFocus() }
            }
        }
        // True while the frontend covers the surface or no game is running; for example, state
        // PAUSED gives true even with nothing covering.
        val frontendOwnsFocus = WindowImpl.frontendCovers || MainActivityRuntime.eState.value != EmuState.RUNNING
        // The frontend takes focus while it covers the surface; otherwise the surface reclaims it.
        LaunchedEffect(frontendOwnsFocus) {
            val v = MainActivityRuntime.surface.value
            // Clearing the View flags as well as the focus keeps the surface from taking focus
            // back by touch or key while the frontend is in front.
            if (frontendOwnsFocus) {
                v?.isFocusableInTouchMode = false
                v?.isFocusable = false
                v?.clearFocus()
            } else {
                v?.isFocusable = true
                v?.isFocusableInTouchMode = true
                // State is read again when the effect runs, not taken from the composition that
                // set the key. A running game gets focus; a game that paused in the meantime is
                // resumed instead, unless the library or touch-control edit mode is up.
                if (MainActivityRuntime.eState.value == EmuState.RUNNING) runCatching { MainActivityRuntime.focusRequester.requestFocus() }
                if (MainActivityRuntime.eState.value == EmuState.PAUSED &&
                    !WindowImpl.showLibrary.value &&
                    !TouchControls.editMode.value
                ) MainActivityRuntime.resume()
            }
        }
        // Retry resuming a game left paused with nothing covering it.
        val stuckPaused = !WindowImpl.frontendCovers && MainActivityRuntime.eState.value == EmuState.PAUSED &&
            !WindowImpl.showLibrary.value && !TouchControls.editMode.value
        // Keyed on the boolean, so the retry loop starts when it turns true and is cancelled when
        // it turns false.
        LaunchedEffect(stuckPaused) {
            if (!stuckPaused) return@LaunchedEffect
            var attempt = 0
            // The first retry happens 700 ms after the stuck state is first seen.
            delay(700)
            // Conditions are checked live on each pass, since stuckPaused was fixed at launch.
            // Trace: retries fire at about 700, 1400, 2100 and 2800 ms; after the fourth, attempt
            // reaches 4 and the loop ends even if the game is still paused.
            while (MainActivityRuntime.eState.value == EmuState.PAUSED &&
                !WindowImpl.frontendCovers &&
                !WindowImpl.showLibrary.value &&
                !TouchControls.editMode.value
            ) {
                // Each retry is printed to stdout with its attempt index and the current state.
                println("@@ANDROID_RESUME_RETRY@@ attempt=$attempt eState=${MainActivityRuntime.eState.value}")
                MainActivityRuntime.resume()
                attempt++
                if (attempt >= 4) return@LaunchedEffect
                delay(700)
            }
        }
        // Non-null because the enclosing if has just tested the same state value.
        val surface = MainActivityRuntime.surface.value!!
        // AndroidView runs its factory once per composition slot. Keying on ownerToken tears the
        // view down and rebuilds it when the token changes, so the current surface object is the
        // one attached.
        key(surface.ownerToken) {
            // focusable(!frontendOwnsFocus) applies on the Compose side the same rule the effects
            // apply to the View flags. The Unit key on pointerInput keeps one gesture handler
            // across recompositions.
            AndroidView(
                factory = { surface },
                modifier = Modifier
                    .focusRequester(MainActivityRuntime.focusRequester)
                    .focusable(!frontendOwnsFocus)
                    .fillMaxSize()
                    .pointerInput(Unit, ToolbarTapHandler),
            )
        }
    }

    // Stopped and both unsupported states get an opaque panel filled with the theme surface color.
    if (MainActivityRuntime.eState.value == EmuState.STOPPED ||
        MainActivityRuntime.eState.value == EmuState.RENDER_UNSUPPORTED ||
        MainActivityRuntime.eState.value == EmuState.EMULATOR_UNSUPPORTED
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(Colors.surface.value),
        ) {
            // Only EMULATOR_UNSUPPORTED gets the icon and message; STOPPED and RENDER_UNSUPPORTED
            // both show the navigation UI.
            if (MainActivityRuntime.eState.value == EmuState.EMULATOR_UNSUPPORTED) {
                Box(modifier = Modifier.align(Alignment.Center)) {
                    Column {
                        // The 150 dp size scales the 32 dp default of the vector; the image is
                        // centered horizontally above the two text lines.
                        Image(
                            modifier = Modifier
                                .size(150.dp)
                                .align(Alignment.CenterHorizontally),
                            painter = rememberVectorPainter(
                                androidIcon ?: ImageVector.Builder(
                                    name = "Android",
                                    defaultWidth = 32.dp,
                                    defaultHeight = 32.dp,
                                    viewportWidth = 32f,
                                    viewportHeight = 32f,
                                ).apply {
                                    // Coordinates are in the 32 by 32 viewport declared above, and
                                    // each moveTo…close run is a separate subpath of this single
                                    // filled path. The black fill never shows: ColorFilter.tint
                                    // uses SrcIn by default, which keeps the icon's alpha and
                                    // replaces its color with pasx2_blue.
                                    path(
                                        fill = SolidColor(Color.Black),
                                    ) {
                                        moveTo(10.531f, 3.500f)
                                        curveTo(10.363f, 3.543f, 10.230f, 3.672f, 10.180f, 3.836f)
                                        curveTo(10.129f, 4.004f, 10.168f, 4.184f, 10.281f, 4.313f)
                                        lineTo(11.750f, 6.438f)
                                        curveTo(10.082f, 7.719f, 9.000f, 9.742f, 9.000f, 12.000f)
                                        lineTo(9.000f, 22.000f)
                                        curveTo(9.000f, 22.703f, 9.441f, 23.203f, 10.000f, 23.563f)
                                        lineTo(10.000f, 26.500f)
                                        curveTo(10.000f, 27.867f, 11.133f, 29.000f, 12.500f, 29.000f)
                                        curveTo(13.867f, 29.000f, 15.000f, 27.867f, 15.000f, 26.500f)
                                        lineTo(15.000f, 24.000f)
                                        lineTo(17.000f, 24.000f)
                                        lineTo(17.000f, 26.500f)
                                        curveTo(17.000f, 27.867f, 18.133f, 29.000f, 19.500f, 29.000f)
                                        curveTo(20.867f, 29.000f, 22.000f, 27.867f, 22.000f, 26.500f)
                                        lineTo(22.000f, 23.563f)
                                        curveTo(22.559f, 23.203f, 23.000f, 22.703f, 23.000f, 22.000f)
                                        lineTo(23.000f, 12.000f)
                                        curveTo(23.000f, 9.742f, 21.918f, 7.719f, 20.250f, 6.438f)
                                        lineTo(21.719f, 4.313f)
                                        curveTo(21.840f, 4.160f, 21.863f, 3.949f, 21.777f, 3.777f)
                                        curveTo(21.688f, 3.602f, 21.508f, 3.492f, 21.313f, 3.500f)
                                        curveTo(21.281f, 3.496f, 21.250f, 3.496f, 21.219f, 3.500f)
                                        curveTo(21.086f, 3.535f, 20.973f, 3.625f, 20.906f, 3.750f)
                                        lineTo(19.406f, 5.875f)
                                        curveTo(18.398f, 5.313f, 17.230f, 5.000f, 16.000f, 5.000f)
                                        curveTo(14.770f, 5.000f, 13.602f, 5.313f, 12.594f, 5.875f)
                                        lineTo(11.094f, 3.750f)
                                        curveTo(11.008f, 3.602f, 10.855f, 3.508f, 10.688f, 3.500f)
                                        curveTo(10.656f, 3.496f, 10.625f, 3.496f, 10.594f, 3.500f)
                                        curveTo(10.574f, 3.500f, 10.551f, 3.500f, 10.531f, 3.500f)
                                        close()
                                        moveTo(16.000f, 7.000f)
                                        curveTo(18.426f, 7.000f, 20.441f, 8.715f, 20.906f, 11.000f)
                                        lineTo(11.094f, 11.000f)
                                        curveTo(11.559f, 8.715f, 13.574f, 7.000f, 16.000f, 7.000f)
                                        close()
                                        moveTo(14.000f, 8.000f)
                                        curveTo(13.449f, 8.000f, 13.000f, 8.449f, 13.000f, 9.000f)
                                        curveTo(13.000f, 9.551f, 13.449f, 10.000f, 14.000f, 10.000f)
                                        curveTo(14.551f, 10.000f, 15.000f, 9.551f, 15.000f, 9.000f)
                                        curveTo(15.000f, 8.449f, 14.551f, 8.000f, 14.000f, 8.000f)
                                        close()
                                        moveTo(18.000f, 8.000f)
                                        curveTo(17.449f, 8.000f, 17.000f, 8.449f, 17.000f, 9.000f)
                                        curveTo(17.000f, 9.551f, 17.449f, 10.000f, 18.000f, 10.000f)
                                        curveTo(18.551f, 10.000f, 19.000f, 9.551f, 19.000f, 9.000f)
                                        curveTo(19.000f, 8.449f, 18.551f, 8.000f, 18.000f, 8.000f)
                                        close()
                                        // left arm
                                        moveTo(6.000f, 11.000f)
                                        lineTo(6.000f, 21.000f)
                                        lineTo(8.000f, 21.000f)
                                        lineTo(8.000f, 11.000f)
                                        close()
                                        // right arm
                                        moveTo(24.000f, 11.000f)
                                        lineTo(24.000f, 21.000f)
                                        lineTo(26.000f, 21.000f)
                                        lineTo(26.000f, 11.000f)
                                        close()
                                        // body
                                        moveTo(11.000f, 13.000f)
                                        lineTo(21.000f, 13.000f)
                                        lineTo(21.000f, 22.000f)
                                        lineTo(20.000f, 22.000f)
                                        lineTo(20.000f, 26.500f)
                                        curveTo(20.000f, 26.785f, 19.785f, 27.000f, 19.500f, 27.000f)
                                        curveTo(19.215f, 27.000f, 19.000f, 26.785f, 19.000f, 26.500f)
                                        lineTo(19.000f, 22.000f)
                                        lineTo(13.000f, 22.000f)
                                        lineTo(13.000f, 26.500f)
                                        curveTo(13.000f, 26.785f, 12.785f, 27.000f, 12.500f, 27.000f)
                                        curveTo(12.215f, 27.000f, 12.000f, 26.785f, 12.000f, 26.500f)
                                        lineTo(12.000f, 22.000f)
                                        lineTo(11.000f, 22.000f)
                                        close()
                                    }
                                }.build().also { androidIcon = it },
                            ),
                            contentDescription = "",
                            colorFilter = ColorFilter.tint(Colors.pasx2_blue),
                        )

                        // Title and hint come from localization keys through str, in the same
                        // color as the icon tint and the same 22 sp size.
                        Text(
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            text = str("emulator.unsupported.title"),
                            color = Colors.pasx2_blue,
                            fontSize = 22.sp,
                        )
                        Text(
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            text = str("emulator.unsupported.hint"),
                            color = Colors.pasx2_blue,
                            fontSize = 22.sp,
                        )
                    }
                }
            } else {
                // A constant key gives the navigation tree a fixed identity inside this branch.
                key("library-root") {
                    AppNavigation()
                }
            }
        }
    }
}
