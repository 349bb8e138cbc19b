/*
 * Shows a centred column with the app name, the version name and code from BuildConfig, the
 * updater entry and a back button. The pad's back and the button both call the same onBack.
 */
package com.selritix.ui.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.BuildConfig
import com.selritix.R
import com.selritix.i18n.str
import com.selritix.ui.settings.PadBackEffect
import com.selritix.ui.settings.controllerFocusable
import com.selritix.update.UpdaterEntry

/** The app's name and version, and the in-app updater where the build has one. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // Hands onBack to PadBackEffect under the key "about".
    PadBackEffect("about", onBack)
    val c = MaterialTheme.colorScheme
    // spacedBy with CenterVertically keeps 12 dp gaps and centres the whole group vertically on
    // the screen.
    Column(
        Modifier.fillMaxSize().background(c.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        // The name comes from the Android string resource, not from the str() table that the other
        // lines use.
        Text(LocalContext.current.getString(R.string.app_name), fontSize = 28.sp, fontWeight = FontWeight.SemiBold, color = c.onBackground)
        // Every "%s" in the translated text is replaced by VERSION_NAME; a text without "%s" is
        // shown unchanged.
        Text(str("about.version").replace("%s", BuildConfig.VERSION_NAME), fontSize = 17.sp, color = c.primary)
        // The integer version code is turned into text to fill the "%d" placeholder.
        Text(str("about.build").replace("%d", BuildConfig.VERSION_CODE.toString()), fontSize = 14.sp, color = c.onSurfaceVariant)
        UpdaterEntry()
        // The button gets the focus id "about:back" and the same onBack action for controller
        // focus.
        TextButton(onClick = onBack, modifier = Modifier.controllerFocusable("about:back", onBack)) { Text(str("action.back")) }
    }
}
