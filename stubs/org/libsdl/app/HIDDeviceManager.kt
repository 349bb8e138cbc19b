// Stands in for SDL's HIDDeviceManager: one shared, reference-counted manager of HID device access.
package org.libsdl.app

import android.content.Context

class HIDDeviceManager private constructor(val context: Context) {
    companion object {
        private var shared: HIDDeviceManager? = null
        private var refs = 0

        @JvmStatic
        @Synchronized
        fun acquire(context: Context): HIDDeviceManager {
            val m = shared ?: HIDDeviceManager(context.applicationContext).also { shared = it }
            refs++
            return m
        }

        /** Drops one reference; the last one closes the shared manager. */
        @JvmStatic
        @Synchronized
        fun release(manager: HIDDeviceManager) {
            if (manager === shared && --refs <= 0) {
                shared = null
                refs = 0
            }
        }
    }
}
