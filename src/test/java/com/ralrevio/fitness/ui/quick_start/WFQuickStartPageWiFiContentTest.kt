/*
 * Drives WFQuickStartActivity through a rotation and then a dropped connection, and checks that
 * the recreated activity is the one that finishes. The SIM KICKR sensor is registered first so
 * that the launch intent can carry its id. The crashes helper given by failingOnCrash is run after
 * each step. The disconnect goes through StdSensor.Listener's non-public notifier, called by
 * reflection, so the page hears it the way StdSensor reports it.
 */
package com.ralrevio.fitness.ui.quick_start

import android.content.Context
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The Quick Start Wi-Fi page closes its screen when the sensor's connection drops. */
@RunWith(RobolectricTestRunner::class)
class WFQuickStartPageWiFiContentTest {
    @Test
    fun connectionLostAfterRotationFinishesTheShownScreen() = failingOnCrash { crashes ->
        val app = RuntimeEnvironment.getApplication()
        ShadowLooper.idleMainLooper()
        val kickr = StdSensorManager.get().registerCp(SIMConnectionParams(ProductType.WAHOO_KICKR, "SIM KICKR"))
        val intent = WFQuickStartActivity.Companion.LaunchContract()
            .createIntent(app, WFQuickStartActivity.Companion.LaunchParams(kickr.sensorId))
        val screen = Robolectric.buildActivity(WFQuickStartActivity::class.java, intent).setup()
        crashes.run(2, 1000)
        // rotated: the page's view model is kept, the activity is a new one
        val second = screen.recreate().get()
        crashes.run(2, 1000)
        // the sensor's connection drops, reported as StdSensor reports it
        StdSensor.Listener::class.java.getDeclaredMethod("notifyConnectionStateChanged",
            Context::class.java, Int::class.javaPrimitiveType, SensorConnectionState::class.java)
            .apply { isAccessible = true }.invoke(null, app, kickr.sensorId, SensorConnectionState.DISCONNECTED)
        crashes.run(1, 100)
        // The check is on the activity shown after rotation, because the first one has already
        // been destroyed.
        assertTrue(second.isFinishing)
    }
}
