// Stands in for Android Compose's AndroidView: builds the View once through its factory, attaches it
// to the host ComposeView and lays it out at the composable's bounds (Skia draws nothing for it).
package androidx.compose.ui.viewinterop

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val host = LocalView.current as ComposeView
    val view = remember { factory(context) }
    DisposableEffect(view) {
        (view.parent as? ViewGroup)?.removeView(view)
        host.addView(view)
        onDispose { host.removeView(view) }
    }
    // Sizes itself from the modifier alone and never measures the view, and there is no update
    // callback, unlike Compose's AndroidView.
    Box(modifier.onGloballyPositioned { c ->
        val p = c.positionInRoot()
        val l = p.x.toInt()
        val t = p.y.toInt()
        host.placeChild(view, Rect(l, t, l + c.size.width, t + c.size.height))
    })
}
