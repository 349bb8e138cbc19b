package com.selritix.ui.saves

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kr.co.iefriends.pcsx2.NativeApp

/** Preview image of the autosave, or null when there is none or it can't be read. */
internal suspend fun readAutosaveImage(): Bitmap? = runCatching {
    val bytes = NativeApp.getAutosaveImage()
    // Missing or empty bytes mean no image; bytes decodeByteArray can't read also give null.
    if (bytes == null || bytes.isEmpty()) null
    else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}.getOrNull()
