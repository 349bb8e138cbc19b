/*
 * Models each phase of the in-app updater as a closed set of states that the updater panel
 * switches over.
 */
package com.selritix.update

sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data class Available(val version: String, val notes: String, val apkUrl: String) : UpdateState
    data object UpToDate : UpdateState
    data class Downloading(val pct: Int) : UpdateState
    data class Error(val msg: String) : UpdateState
}
