/*
 * Holds the filter used for achievement lists and unlock toasts, and the immutable snapshot that
 * the achievements screen renders.
 */
package com.selritix.ui.achievements

import signin.AchievementsService

/** Which achievements a list or an unlock toast takes in. */
enum class AchFilter {
    All, Unlocked, Locked;

    /**
     * All matches both cases; Unlocked matches only true, because (true == true); Locked matches
     * only false, because (false == false).
     */
    fun matches(unlocked: Boolean) = this == All || (this == Unlocked) == unlocked
}

/** The account ([user] null = logged out) and the current game's achievements. */
data class AchievementsUiState(
    val user: String? = null,
    val serial: String? = null,
    val subsets: List<Subset> = emptyList(),
    val achievements: List<AchievementsService.Achievement> = emptyList(),
    val unlocked: Set<Int> = emptySet(),
    val filter: AchFilter = AchFilter.All,
    val toastFilter: AchFilter = AchFilter.All,
    val busy: Boolean = false,
    val error: String? = null,
)
