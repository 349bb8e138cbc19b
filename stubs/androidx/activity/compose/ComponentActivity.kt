// Stands in for androidx.activity.compose's setContent: hosts the composition in a ComposeView
// (an ImageComposeScene inside a View) that becomes the activity's content view.
package androidx.activity.compose

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    // The view is added at MATCH_PARENT size, whereas the real setContent uses WRAP_CONTENT.
    composeView?.setContent(content)
        ?: setContentView(ComposeView(this).apply { setContent(content) }, ViewGroup.LayoutParams(-1, -1))
}

/** The ComposeView that [setContent] put in this activity (for writePng), or null. */
val ComponentActivity.composeView: ComposeView?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ComposeView
