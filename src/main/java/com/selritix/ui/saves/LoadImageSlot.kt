/*
 * Loads a save slot's image bytes from native code and decodes them into a Bitmap.
 */
package com.selritix.ui.saves

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import kr.co.iefriends.pcsx2.NativeApp

suspend fun loadImageSlot(slot: Int): Bitmap? {
  return runCatching {
    val bytes = NativeApp.getImageSlot(slot)
    // Null or empty bytes return null without decoding, and any exception from the native call or
    // decoding becomes null through getOrNull.
    if (bytes == null || bytes.isEmpty()) null else
      BitmapFactory.decodeByteArray(
        bytes, 0, bytes.size)
  }
    .getOrNull()
}
