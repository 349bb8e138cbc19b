package com.selritix.ui.achievements

/** One achievement subset of a game. */
data class Subset(
    val id: Int,
    val title: String,
    val numAchievements: Int,
)
