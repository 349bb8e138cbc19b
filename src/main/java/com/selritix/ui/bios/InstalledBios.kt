/*
 * One BIOS file, its parsed info, and whether it's selected.
 */
package com.selritix.ui.bios

import com.selritix.BiosInfo
import java.io.File

data class InstalledBios(val file: File, val info: BiosInfo, val selected: Boolean)
