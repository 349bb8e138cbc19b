package com.selritix.ui.saves

import kr.co.iefriends.pcsx2.NativeApp

/** True when an autosave exists; false if it doesn't or the check fails. */
internal suspend fun hasAutosaveState(): Boolean =
    runCatching { NativeApp.hasAutosaveState() }.getOrDefault(false)
