package com.ralrevio.fitness.ui.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityThread
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.compose.ui.semantics.SemanticsActions
import com.ralrevio.fitness.R
import com.ralrevio.fitness.dialogButton
import com.ralrevio.fitness.composeRoot
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.portalPubSub
import com.ralrevio.fitness.signedInReadyToScan
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import io.ionic.portals.PortalManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowChoreographer

/**
 * A bike computer's quick-start link pairs the computer that it then hears advertising, by that name, and the Devices tab
 * lists it; leaving the computer's Quick Start opens its details there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
@LazyApplication(LazyLoad.ON)
class ElemntQuickStartTest {
    @Test
    fun quickStartLinkPairsTheComputerAndItsExitOpensItsDetails() = failingOnCrash { crashes ->
        // a phone with BLE: the connector reads the feature as the app starts
        val systemContext = ActivityThread::class.java.getMethod("getSystemContext").invoke(RuntimeEnvironment.getActivityThread()) as Context
        shadowOf(systemContext.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val app = RuntimeEnvironment.getApplication()
        ShadowChoreographer.setPaused(true)
        fun <T : Any> runUntil(seconds: Int, what: String, done: () -> T?) = crashes.runUntil(seconds, 1000, what, done)
        try {
            signedInReadyToScan(app, Manifest.permission.NEARBY_WIFI_DEVICES)

            // the computer's link names it by the name it advertises; the main screen scans and pairs what it hears
            val name = "ELEMNT BOLT A1B2"
            val link = WFUniversalLink.create(WFUniversalLinkPath.QUICK_START, name)
            val main = Robolectric.buildActivity(WFMainActivity::class.java, Intent(app, WFMainActivity::class.java).setData(link.uri)).setup()
            val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
            val scanner = shadowOf(adapter.bluetoothLeScanner)
            val advert = ScanRecord.parseFromBytes(byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray())
            val device = adapter.getRemoteDevice("C0:FF:EE:00:A1:B2")
            val computer = runUntil(30, "the computer paired") {
                scanner.scanCallbacks.forEach {
                    it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, advert, -50, SystemClock.elapsedRealtimeNanos()))
                }
                StdSensorManager.get().getSensors(StdSensorQuery().nameEquals(name)).firstOrNull()
                    ?.takeIf { StdSensorProfileManager.get().isPairedToAny(it) }
            }
            // what the Devices tab lists as paired computers
            assertEquals(listOf(computer.sensorId), StdSensorManager.get().pairedElemnts.mapNotNull { it.elemnt?.sensorId })

            // its Quick Start, started as the main screen's sheet starts it: the page closes the onboarding, the user exits
            main.pause().stop()
            val quickStart = Robolectric.buildActivity(WFQuickStartElemntActivity::class.java,
                WFQuickStartElemntActivity.Companion.LaunchContract().createIntent(app, computer.sensorId)).setup().get()
            runUntil(5, "the onboarding page") { settingsPortal().takeIf { "/onboarding" in it.initialContext.toString() } }
            portalPubSub("settings-mfe").publish("close", """{"viewId":"onboarding"}""")
            val exit = runUntil(5, "Exit") { dialogButton(app.getString(R.string.Exit)) }
            exit.config[SemanticsActions.OnClick].action!!.invoke()
            assertTrue(quickStart.isFinishing)

            // its result goes to the main screen's launcher for it, which opens the computer's details on the Devices tab
            main.restart().resume()
            returnResult(quickStart, main.get(), WFQuickStartElemntActivity.Companion.LaunchContract::class.java)
            val details = "\"device-config/${computer.appToken}/\""
            runUntil(5, "the computer's details") {
                composeRoot(main.get().window.decorView)!!.measureAndLayoutForTest()
                (settingsPortal().initialContext as Map<*, *>)["serializedConfigProps"].toString().takeIf { details in it }
            }
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }

    private fun settingsPortal() = PortalManager.getPortal("settings-mfe")!!

    /**
     * Hands [ended]'s result to the launcher that [activity] registered with a contract of [contract]'s class, as the
     * system does for a screen that launcher started.
     */
    private fun returnResult(ended: Activity, activity: ComponentActivity, contract: Class<*>) {
        fun Any.field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val registry = activity.activityResultRegistry
        val key = (registry.field(ActivityResultRegistry::class.java, "keyToCallback") as Map<*, *>).entries
            .single { (_, callback) -> contract.isInstance(callback!!.field(callback.javaClass, "contract")) }.key as String
        @Suppress("UNCHECKED_CAST") (registry.field(ActivityResultRegistry::class.java, "launchedKeys") as MutableList<String>).add(key)
        val requestCode = (registry.field(ActivityResultRegistry::class.java, "keyToRc") as Map<*, *>)[key] as Int
        registry.dispatchResult(requestCode, shadowOf(ended).resultCode, shadowOf(ended).resultIntent)
    }
}
