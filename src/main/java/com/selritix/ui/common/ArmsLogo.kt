/*
 * Draws the app logo: a gradient ring with an upward chevron inside it, painted on a square
 * canvas, followed by the app name in bold text.
 */
package com.selritix.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.R
import com.selritix.ui.theme.ArmsBlueBright
import com.selritix.ui.theme.ArmsCyan
import com.selritix.ui.theme.ArmsViolet

/** The app mark (a ring holding a chevron) with the app name beside it; smaller when [compact]. */
@Composable
fun ArmsLogo(modifier: Modifier = Modifier, compact: Boolean = false) {
    // The canvas edge and the text size switch together with compact: 36 dp with 20 sp text, or 72
    // dp with 40 sp.
    val size = if (compact) 36.dp else 72.dp
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Canvas(Modifier.size(size)) {
            val brush = Brush.linearGradient(listOf(ArmsCyan, ArmsBlueBright, ArmsViolet))
            // Every coordinate is a fraction of the shorter side, so the mark scales with the
            // canvas; at 72 dp the ring radius is 31.68 dp and its stroke 5.76 dp.
            val w = this.size.minDimension
            // The stroke is centred on the radius, so the ring's outer edge sits at 0.48 of the
            // side and stays inside the canvas half-width of 0.5.
            drawCircle(brush, w * 0.44f, style = Stroke(w * 0.08f))
            // This stroke and the next meet at the top point (0.50, 0.28), forming a chevron that
            // points up.
            drawLine(brush, Offset(w * 0.30f, w * 0.68f), Offset(w * 0.50f, w * 0.28f), w * 0.09f)
            drawLine(brush, Offset(w * 0.50f, w * 0.28f), Offset(w * 0.70f, w * 0.68f), w * 0.09f)
        }
        // The name takes LocalContentColor, so it follows the colour of whatever surface holds the
        // logo.
        Text(
            LocalContext.current.getString(R.string.app_name),
            color = LocalContentColor.current,
            fontSize = if (compact) 20.sp else 40.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
