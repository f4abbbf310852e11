/*
 * Pairs a simulated heart-rate strap through the add-device screen. With permissions granted and
 * Bluetooth and location on, the screen's list is polled in one-second steps, then the strap's row
 * and the dialog's OK are tapped, and the test waits for the screen to finish. It then checks the
 * pairing and the RESULT_PAIRED result code, and that a freshly refreshed devices-tab model lists
 * the strap's sensor id.
 */
package com.ralrevio.fitness.ui.activity

import android.Manifest
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams
import com.ralrevio.fitness.R
import com.ralrevio.fitness.clickText
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.viewmodel.data.WFPairedDevicesViewModelData
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The add-device screen pairs the sensor the user picks from its list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class WFAddDeviceActivityTest {
    @Test
    fun pairingAListedSensorStoresItAndTheDevicesTabListsIt() = failingOnCrash { crashes ->
        val app = RuntimeEnvironment.getApplication()
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: the searching animation is endless
        try {
            // Grants up front the Bluetooth scan and connect, fine location and nearby-Wi-Fi
            // permissions.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
            shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
            shadowOf(app.getSystemService(LocationManager::class.java)!!).setLocationEnabled(true)
            // Lets main-looper work posted by these changes run before the sensor and the screen
            // are created.
            ShadowLooper.idleMainLooper()
            // a heart-rate strap found nearby, not paired yet
            val sensor = StdSensorManager.get().registerCp(SIMConnectionParams(ProductType.WAHOO_TICKR, "SIM strap to pair"))
            val activity = Robolectric.buildActivity(WFAddDeviceActivity::class.java).setup().get()
            repeat(5) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) } // polled each second, the list shows after the search time
            clickText(activity.window.decorView, sensor.displayName)
            // A tenth of a second for the confirmation dialog to show; getLatestDialog below takes
            // the newest one.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.OK))
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // the pairing job waits 200 ms of real time (kotlinx's default delay) before it finishes the screen
            crashes.runUntil(50, 100, "finished screen") { activity.takeIf { it.isFinishing } }

            assertTrue(StdSensorProfileManager.get().isPairedToAny(sensor))
            assertEquals(WFAddDeviceActivity.RESULT_PAIRED, shadowOf(activity).resultCode)
            // A new model, not the screen's, so the check reads what was stored; the Unconfined
            // refresh inside runBlocking has finished before sensors is read.
            val devicesTab = WFPairedDevicesViewModelData()
            runBlocking { devicesTab.refresh(Dispatchers.Unconfined) }
            assertTrue(devicesTab.sensors.value.any { it.sensor.sensorId == sensor.sensorId })
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }
}
