// Stands in for androidx.activity's enableEdgeToEdge and SystemBarStyle: draws the content behind
// transparent system bars, with a scrim chosen for the current day/night mode.
package androidx.activity

import android.content.res.Configuration
import android.graphics.Color

class SystemBarStyle private constructor(private val lightScrim: Int, private val darkScrim: Int) {
    internal fun scrim(dark: Boolean) = if (dark) darkScrim else lightScrim

    companion object {
        @JvmStatic
        fun auto(lightScrim: Int, darkScrim: Int) = SystemBarStyle(lightScrim, darkScrim)
    }
}

@Suppress("DEPRECATION")
fun ComponentActivity.enableEdgeToEdge(
    statusBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
    navigationBarStyle: SystemBarStyle = SystemBarStyle.auto(Color.argb(0xe6, 0xff, 0xff, 0xff), Color.argb(0x80, 0x1b, 0x1b, 0x1b)),
) {
    val dark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    // Sets only the bar colours, whereas the real function also switches the bar icons between
    // light and dark appearance.
    window.setDecorFitsSystemWindows(false)
    window.statusBarColor = statusBarStyle.scrim(dark)
    window.navigationBarColor = navigationBarStyle.scrim(dark)
}
