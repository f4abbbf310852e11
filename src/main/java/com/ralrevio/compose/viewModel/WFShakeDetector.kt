/*
 * Turns accelerometer readings into a shake callback. start registers the detector with the system
 * sensor manager and stop unregisters it. In between, each reading whose overall acceleration
 * exceeds the threshold is a spike, spikes are debounced and counted, and the third close spike
 * calls onShake.
 */
package com.ralrevio.compose.viewModel

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

internal class WFShakeDetector(private val onShake: () -> Unit) : SensorEventListener {
    private var shakeTimestamp: Long = 0
    private var shakesDetected: Int = 0
    private val shakeThreshold = 40f // m/s^2

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null && event.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            // Magnitude of the acceleration vector, gravity included; at rest it is about 9.8, so
            // the 40 threshold needs a hard jolt.
            val acceleration = sqrt(x * x + y * y + z * z)
            if (acceleration > shakeThreshold) {
                val now = System.currentTimeMillis()
                // Spikes within 500 ms of the last counted one are dropped; e.g. spikes at 0, 300
                // and 700 ms count only those at 0 and 700.
                if (now - shakeTimestamp > 500) { // Debounce
                    // A spike long after the last counted one starts a new count.
                    if (now - shakeTimestamp > 1500) shakesDetected = 0
                    shakeTimestamp = now
                    onShakeDetected()
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    fun start(context: Context) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop(context: Context) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.unregisterListener(this)
    }

    private fun onShakeDetected() {
        // Three counted spikes, each within 1500 ms of the previous one, fire onShake,
        // then the count resets to 0.
        shakesDetected++
        if (shakesDetected >= 3) {
            onShake()
            shakesDetected = 0
        }
    }
}
