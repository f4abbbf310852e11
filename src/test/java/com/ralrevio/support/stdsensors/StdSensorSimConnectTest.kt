/*
 * Sends the PAIR_SIM broadcast with "HRM" as its "cp" extra and lets the main looper run for five
 * seconds. It then expects exactly one sensor with simulated connection parameters, connected and
 * carrying a StdFirmwareVersionProcessor.
 */
package com.ralrevio.support.stdsensors

import android.content.Intent
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A simulated sensor paired through the app's own PAIR_SIM hook connects and its capabilities reach StdSensor. */
@RunWith(RobolectricTestRunner::class)
class StdSensorSimConnectTest {
    @Test
    fun simulatedSensorConnectsAndRegistersItsFirmwareVersionProcessor() {
        // Idling first runs the work already queued on the main looper before the broadcast goes
        // out.
        ShadowLooper.idleMainLooper()
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM").putExtra("cp", "HRM"))
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        // single throws if no sim sensor, or more than one, is found.
        val sensor = StdSensorManager.get().getSensors().single { it.connectionParamsSet.isSim }
        assertTrue(sensor.toString(), sensor.isConnected)
        assertNotNull(sensor.getProcessor(StdFirmwareVersionProcessor::class.java))
    }
}
