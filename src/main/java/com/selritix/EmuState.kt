package com.selritix

/** Lifecycle state of the emulator, held in MainActivityRuntime.eState. */
enum class EmuState { STOPPED, RUNNING, PAUSED, RENDER_UNSUPPORTED, EMULATOR_UNSUPPORTED }
