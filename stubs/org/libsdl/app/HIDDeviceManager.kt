// Stands in for SDL's HIDDeviceManager: one shared manager of HID device access.
package org.libsdl.app

import android.content.Context

class HIDDeviceManager private constructor(val context: Context) {
    companion object {
        private var shared: HIDDeviceManager? = null

        /**
         * Unlike SDL's, acquire keeps no reference count.
         */
        @JvmStatic
        @Synchronized
        fun acquire(context: Context): HIDDeviceManager =
            shared ?: HIDDeviceManager(context.applicationContext).also { shared = it }
    }
}
