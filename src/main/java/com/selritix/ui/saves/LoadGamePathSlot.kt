/*
 * Reads a save slot's stored game path from native code, and any exception becomes null.
 */
package com.selritix.ui.saves

import kr.co.iefriends.pcsx2.NativeApp

suspend fun loadGamePathSlot(slot: Int): String? {
  return runCatching { NativeApp.getGamePathSlot(slot) }.getOrNull()
}
