package com.selritix.ui.saves

import kr.co.iefriends.pcsx2.NativeApp

/** Game path of the autosave, or null when none exists. */
internal suspend fun readAutosaveGamePath(): String? =
    runCatching { NativeApp.getAutosaveGamePath() }.getOrNull()
