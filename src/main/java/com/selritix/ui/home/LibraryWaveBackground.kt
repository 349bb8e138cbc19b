/*
 * Draws an animated backdrop of layered waves and drifting outline glyphs, all tinted from one
 * base colour. LibraryWaveBackground runs a frame loop that writes elapsed seconds into a float
 * state. The Canvas reads that state in drawWaveFrame, which picks the base colour and passes it
 * to drawWaveScene. The scene paints a gradient, then four wave layers from back to front, then
 * the glyphs, with every shade derived from the base through lighten and scaleRgb.
 */
package com.selritix.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import com.selritix.ui.theme.LibraryBackgroundColorPreferences
import kotlin.math.PI
import kotlin.math.sin

private val DEFAULT_WAVE = Color(0xFF2E75F5)
private const val WAVE_LAYERS = 4

/**
 * Each entry is read as fractional x, fractional y, shape kind for drawGlyph and size multiplier.
 * The x values plus the ±0.02 sway stay within 0.08..0.92, so the % 1f wrap never moves them.
 */
private val GLYPH_SPOTS = listOf(
    Glyph(0.10f, 0.05f, 0, 1.10f), Glyph(0.24f, 0.55f, 1, 0.80f),
    Glyph(0.38f, 0.30f, 2, 1.00f), Glyph(0.52f, 0.80f, 3, 0.90f),
    Glyph(0.63f, 0.15f, 1, 1.20f), Glyph(0.71f, 0.62f, 0, 0.75f),
    Glyph(0.82f, 0.40f, 3, 1.05f), Glyph(0.90f, 0.90f, 2, 0.85f),
    Glyph(0.46f, 0.05f, 0, 0.70f), Glyph(0.16f, 0.72f, 3, 0.95f),
)

@Composable
fun LibraryWaveBackground(
    modifier: Modifier = Modifier
) {
    val accent by LibraryBackgroundColorPreferences.color
    val rgbCycle by LibraryBackgroundColorPreferences.rgbCycle
    val timeSec = remember { mutableFloatStateOf(0f) }
    // Runs for as long as the composable stays in the composition. The first frame only records a
    // start time, so elapsed time begins at zero, and every later frame then updates it.
    LaunchedEffect(Unit) {
        var startNanos = 0L
        withFrameNanos { startNanos = it }
        while (true) {
            withFrameNanos { frameNanos ->
                updateElapsedTime(timeSec, startNanos, frameNanos)
            }
        }
    }
    // The time state is read inside the draw lambda, so each update redraws the canvas without
    // recomposing.
    Canvas(modifier = modifier) { drawWaveFrame(timeSec, rgbCycle, accent) }
}

/**
 * Converts the nanosecond gap to seconds; 1_500_000_000 ns gives 1.5.
 */
private fun updateElapsedTime(
    timeSec: MutableFloatState,
    startNanos: Long,
    frameNanos: Long
) { timeSec.floatValue = (frameNanos - startNanos) / 1_000_000_000f }

private fun DrawScope.drawWaveFrame(
    timeSec: MutableFloatState,
    rgbCycle: Boolean,
    accent: Int
) {
    val t = timeSec.floatValue
    // In cycle mode the hue advances 360 degrees every 28 seconds, so t = 7 gives 90. Otherwise an
    // accent of 0 falls back to DEFAULT_WAVE, and any other Int is read as packed ARGB.
    val base = if (rgbCycle) Color.hsv(hue = ((t / 28f * 360f) % 360f), saturation = 0.72f, value = 0.96f)
               else if (accent == 0) DEFAULT_WAVE else Color(accent)
    drawWaveScene(t = t, base = base)
}

private fun DrawScope.drawWaveScene(t: Float, base: Color) {
    val w = size.width; val h = size.height
    // Each wave is sampled at 65 points, x = 0..64, so the last point lands exactly on the right
    // edge.
    val step = w / 64f

    drawRect(
        Brush.verticalGradient(
            0.00f to scaleRgb(base, 0.10f),
            0.55f to scaleRgb(base, 0.35f),
            1.00f to scaleRgb(base, 0.85f),
        )
    )

    for (i in 0 until WAVE_LAYERS) {
        // depth runs 0, 1/3, 2/3 and 1. Deeper layers sit lower (baseY from 0.40h to 0.56h) and
        // move faster. They also have a smaller amplitude, from 0.078h down to 0.05h.
        val depth  = i / (WAVE_LAYERS - 1f)
        val baseY  = h * (0.40f + depth * 0.16f)
        val amp    = h * (0.05f + (1f - depth) * 0.028f)
        val freq   = 1.05f + depth * 0.50f
        val spd    = 0.26f + depth * 0.14f
        val shift  = i * 2.2f
        val ny     = { x: Float -> waveY(baseY, amp, freq, 2f*PI.toFloat(), t*spd+shift, i, x) }

        val fill = Path().apply {
            // The outline starts and ends 2px below the bottom edge, so the closing side of the
            // filled shape stays off the canvas.
            moveTo(0f, h + 2f)
            for (x in 0..64) { lineTo(x*step, ny(x/64f)) }
            lineTo(w, h + 2f); close()
        }
        val edgeColor = lighten(base, 0.30f + depth * 0.22f)
        // The gradient starts 1.6 amp above baseY, higher than any crest waveY can reach (1.34
        // amp). Its transparent start therefore lies clear of the wave.
        val fillBrush = Brush.verticalGradient(
            0.00f to edgeColor.copy(alpha = 0.00f),
            0.05f to edgeColor.copy(alpha = 0.10f + depth * 0.05f),
            0.55f to scaleRgb(base, 1.06f).copy(alpha = 0.04f + depth * 0.03f),
            1.00f to scaleRgb(base, 0.75f).copy(alpha = 0.00f),
            startY = baseY - amp * 1.6f, endY = h,
        )
        drawPath(fill, fillBrush)

        // Traces the same curve as the top of the fill, but as an open stroke whose width and
        // alpha grow with depth.
        val ridge = Path()
        for (x in 0..64) {
            val sx = x * step; val sy = ny(x/64f)
            if (x == 0) ridge.moveTo(sx, sy) else ridge.lineTo(sx, sy)
        }
        val ridgeColor = lighten(base, 0.62f).copy(alpha = 0.07f + depth * 0.07f)
        drawPath(ridge, color = ridgeColor, style = Stroke(width = size.minDimension * (0.008f + depth * 0.004f), cap = StrokeCap.Round))
    }

    val glyphColor = lighten(base, 0.60f).copy(alpha = 0.06f)
    GLYPH_SPOTS.forEachIndexed { i, p ->
        val motion = 0.012f + (i % 3) * 0.006f
        // Glyphs rise because the offset wraps every 1.20 of height. py runs from 1.10h up to
        // -0.10h and then restarts below the canvas. With motion 0.012, one lap takes 100 s.
        val py = (1.10f - (t * motion + p.y) % 1.20f) * h
        val px = ((p.x + sin(t * 0.20f + i.toFloat()) * 0.02f) % 1f) * w
        drawGlyph(p.kind, Offset(px, py), size.minDimension * 0.04f * p.scale, glyphColor, t + i.toFloat())
    }
}

/**
 * Sums a main sine wave with a second one that has 2.1 times the frequency and 0.34 of the
 * amplitude. The second wave moves the other way at 1.35 times the phase rate and is offset by the
 * layer index. The curve therefore stays within baseY ± 1.34 amp.
 */
private fun waveY(baseY: Float, amp: Float, freq: Float, twoPi: Float, phase: Float, layer: Int, x: Float): Float {
    val a = x * freq; val a2 = a * 2.1f
    val v = sin(a * twoPi + phase) * amp + baseY
    return amp * 0.34f * sin(a2 * twoPi - phase * 1.35f + layer) + v
}

/**
 * Moves each channel toward 1 by amount and keeps alpha; red 0.2 with amount 0.5 becomes 0.6.
 */
private fun lighten(c: Color, amount: Float): Color =
    Color(red=c.red+(1f-c.red)*amount, green=c.green+(1f-c.green)*amount, blue=c.blue+(1f-c.blue)*amount, alpha=c.alpha, colorSpace=ColorSpaces.Srgb)

/**
 * Multiplies each channel and clamps it to 0..1, so factors above 1 brighten without overflow;
 * 0.96 * 1.06 clamps to 1.
 */
private fun scaleRgb(c: Color, v: Float): Color =
    Color(red=(c.red*v).coerceIn(0f,1f), green=(c.green*v).coerceIn(0f,1f), blue=(c.blue*v).coerceIn(0f,1f), alpha=c.alpha, colorSpace=ColorSpaces.Srgb)

/**
 * kind 1 draws a ring, 2 a cross and 3 a square that turns 6 degrees per unit of spin. Any other
 * value draws a triangle with its vertices on a circle of radius r.
 */
private fun DrawScope.drawGlyph(kind: Int, center: Offset, r: Float, color: Color, spin: Float) {
    val stroke = Stroke(width = r * 0.14f, cap = StrokeCap.Round)
    val cx = center.x; val cy = center.y
    when (kind) {
        1 -> drawCircle(color, r*0.82f, center, style = stroke)
        2 -> { drawLine(color, Offset(cx-r*0.7f, cy-r*0.7f), Offset(cx+r*0.7f, cy+r*0.7f), r*0.16f, cap=StrokeCap.Round)
               drawLine(color, Offset(cx-r*0.7f, cy+r*0.7f), Offset(cx+r*0.7f, cy-r*0.7f), r*0.16f, cap=StrokeCap.Round) }
        3 -> { val ang = spin*6f
               val side = r*1.35f
               rotate(ang, pivot=center) { drawRect(color, Offset(cx-side/2f, cy-side/2f), Size(side, side), style=stroke) } }
        else -> { val path=Path().apply { moveTo(cx,cy-r); lineTo(cx+r*0.87f,cy+r*0.5f); lineTo(cx-r*0.87f,cy+r*0.5f); close() }
                  drawPath(path, color, style=stroke) }
    }
}
