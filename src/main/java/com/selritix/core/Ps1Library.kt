/*
 * A single observable counter; only changes to its value carry meaning.
 */
package com.selritix.core

import androidx.compose.runtime.mutableStateOf

/** Library-wide signal: bumping [rescan] makes the library scan its folders again. */
object Ps1Library {
    val rescan = mutableStateOf(0)
}
