/*
 * Picks which rows the controller screen lists: non-hotkey actions with stick options, or the
 * hotkey actions.
 */
package com.selritix.ui.controls

enum class ControllerSection { Buttons, Hotkeys }
