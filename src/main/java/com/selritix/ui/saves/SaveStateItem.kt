/*
 * Holds one save-state file with its game details, optional preview and compatibility flag.
 */
package com.selritix.ui.saves

import android.graphics.Bitmap
import java.io.File

/**
 * Slot and preview may be null; equals and copy cover all six fields.
 */
data class SaveStateItem(
    val slot: Int?,
    val file: File,
    val gameTitle: String,
    val serial: String,
    val preview: Bitmap?,
    val canUseWithActiveGame: Boolean
)
