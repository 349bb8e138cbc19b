package com.selritix.config

/** Whether settings being edited are the global ones or one game's overrides. */
enum class SettingsScope { Global, Game }
