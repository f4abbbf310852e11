package com.ralrevio.fitness.ui.activity

import android.Manifest
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.data.WFPairedDevicesViewModelData
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    fun pairingAListedSensorStoresItAndTheDevicesTabListsIt() {
        val app = RuntimeEnvironment.getApplication()
        var uncaught: Throwable? = null
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = e }
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: the searching animation is endless
        try {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
            shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
            shadowOf(app.getSystemService(LocationManager::class.java)!!).setLocationEnabled(true)
            ShadowLooper.idleMainLooper()
            // a heart-rate strap found nearby, not paired yet
            val sensor = StdSensorManager.get().registerCp(SIMConnectionParams(ProductType.WAHOO_TICKR, "SIM strap to pair"))
            val activity = Robolectric.buildActivity(WFAddDeviceActivity::class.java).setup().get()
            repeat(5) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) } // polled each second, the list shows after the search time
            click(activity.window.decorView, sensor.displayName)
            click(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.OK))
            // the pairing job waits 200 ms of real time (kotlinx's default delay) before it finishes the screen
            val deadline = System.currentTimeMillis() + 5000
            while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            }

            assertTrue(StdSensorProfileManager.get().isPairedToAny(sensor))
            assertEquals(WFAddDeviceActivity.RESULT_PAIRED, shadowOf(activity).resultCode)
            assertTrue(activity.isFinishing)
            val devicesTab = WFPairedDevicesViewModelData()
            runBlocking { devicesTab.refresh(Dispatchers.Unconfined) }
            assertTrue(devicesTab.sensors.value.any { it.sensor.sensorId == sensor.sensorId })
            assertNull(uncaught)
        } finally {
            ShadowChoreographer.setPaused(false)
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
    }

    /** Clicks the clickable Compose node whose merged text holds [text], in the window of [decor]. */
    private fun click(decor: View, text: String) {
        val root = composeRoot(decor)!!
        root.measureAndLayoutForTest()
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n -> SemanticsActions.OnClick in n.config &&
                    n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.contains(text) } }
                ?: node.children.firstNotNullOfOrNull { find(it) }
        val node = find(root.semanticsOwner.rootSemanticsNode) ?: throw AssertionError("no '$text' to click")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }
}
