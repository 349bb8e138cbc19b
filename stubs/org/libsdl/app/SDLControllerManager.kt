// Stands in for SDL's SDLControllerManager: the game-controller layer, here the Android input devices
// that are gamepads or joysticks.
package org.libsdl.app

import android.view.InputDevice

object SDLControllerManager {
    /** Ids of the connected controllers, read by [initialize]. */
    @Volatile
    var controllers: List<Int> = emptyList()
        private set

    /** Binds the controller layer; 0 is success. */
    @JvmStatic
    fun nativeSetupJNI(): Int = 0

    /**
     * SDL's initialize sets up joystick and haptic handlers; this one only lists gamepad ids.
     */
    @JvmStatic
    fun initialize() {
        val pad = InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK
        controllers = InputDevice.getDeviceIds().filter { id ->
            InputDevice.getDevice(id)?.let { it.sources and pad != 0 } == true
        }
    }
}
