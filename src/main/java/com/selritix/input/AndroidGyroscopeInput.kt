/*
 * Integrates the gyroscope's angular velocity into a tilt angle per axis and sends it to PadRouter
 * as the gyro stick, scaled by the range to -1..1.
 */
package com.selritix.input

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Gyroscope aiming: turning the device from its centre moves the right stick, full tilt at
 * [RANGE_RAD] radians. [recenter] makes the current pose the centre.
 */
class AndroidGyroscopeInput : SensorEventListener {
    private companion object {
        const val RANGE_RAD = 0.5f
        const val SOURCE = "gyro"
    }

    private var manager: SensorManager? = null
    private var x = 0f
    private var y = 0f
    private var lastNanos = 0L

    fun start(ctx: Context) {
        // Without a sensor service or gyroscope it returns unregistered, leaving manager null.
        val sm = ctx.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val sensor = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) ?: return
        manager = sm
        recenter()
        sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        manager?.unregisterListener(this)
        manager = null
        PadRouter.stick(SOURCE, false, 0f, 0f)
    }

    fun recenter() {
        x = 0f
        y = 0f
        lastNanos = 0L
        PadRouter.stick(SOURCE, false, 0f, 0f)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // The first event after start or recenter only records its timestamp, because there is no
        // interval yet.
        if (lastNanos != 0L) {
            val dt = (event.timestamp - lastNanos) / 1e9f
            // Rotation about the device's y axis drives x and rotation about its x axis drives y,
            // both inverted. Turning at 1 rad/s for 0.1 s moves x to -0.1, which is sent as -0.2.
            x = (x - event.values[1] * dt).coerceIn(-RANGE_RAD, RANGE_RAD)
            y = (y - event.values[0] * dt).coerceIn(-RANGE_RAD, RANGE_RAD)
            PadRouter.stick(SOURCE, false, x / RANGE_RAD, y / RANGE_RAD)
        }
        lastNanos = event.timestamp
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
