package com.selritix.ui.achievements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.selritix.i18n.str

/** Dismiss / cancel button. */
@Composable fun RowScope.cancelButton()  { Text(str("action.cancel")) }

/** Generic OK button. */
@Composable fun RowScope.okButton()      { Text(str("action.ok")) }


/** Button label for opening the RetroAchievements website. */
@Composable
fun RowScope.openWebsiteButton() { Text(str("ra.website.open")) }

/** Star glyph centred in a box. */
@Composable fun achievementStarBadge() { Box(contentAlignment = Alignment.Center) { Text("★") } }

/**
 * No RowScope receiver, so usable in any layout.
 */
@Composable fun usernameLabel() { Text(str("ralogin.username.label")) }

/**
 * The service name is a literal rather than a str() key, so it reads the same in every language.
 */
@Composable // Dialog title
fun raTitle()                { Text("RetroAchievements") }

@Composable fun passwordLabel() { Text(str("ralogin.password.label")) }

@Composable fun apiKeyLabel()                { Text(str("ra.library.apiKey")) }

/**
 * The RowScope receiver limits these labels to calls made inside a RowScope.
 */
@Composable fun  RowScope.resetButton()                 { Text(str("action.reset")) }
@Composable fun  RowScope.serverResetButton()           { Text(str("ra.server.reset")) }

@Composable // Logout button
fun RowScope.logoutButton()          { Text(str("ra.account.logout")) }
