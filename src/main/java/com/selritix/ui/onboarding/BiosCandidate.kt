/*
 * Pairs a name and file path with their BiosInfo.
 */
package com.selritix.ui.onboarding

import com.selritix.BiosInfo

data class BiosCandidate(val name: String, val path: String, val info: BiosInfo)
