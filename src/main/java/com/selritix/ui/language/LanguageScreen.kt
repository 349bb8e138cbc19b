/*
 * Lists every code in I18n.languages as a toggle row named in its own language, with the current
 * language checked. Choosing another one calls I18n.setLanguage. Both the back button and the
 * gamepad back call onBack.
 */
package com.selritix.ui.language

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.ui.common.SettingToggleRow
import com.selritix.ui.settings.PadBackEffect
import com.selritix.ui.settings.controllerFocusable
import java.util.Locale

/** The languages the app ships; picking one makes every text use it, now and after a restart. */
@Composable
fun LanguageScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    PadBackEffect("language", onBack)
    val current = I18n.language.value
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onClick = onBack, modifier = Modifier.controllerFocusable("language:back", onBack)) {
            Text("←  " + str("language.title"), fontSize = 20.sp)
        }
        I18n.languages.forEach { code ->
            val locale = Locale.forLanguageTag(code)
            // The name is shown in its own language and capitalized, so "fr" reads "Français"
            // whatever the current language is.
            SettingToggleRow(locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }, code == current, code) {
                // Tapping the language already in use does nothing.
                if (code != current) I18n.setLanguage(ctx, code)
            }
        }
    }
}
