package com.ralrevio.fitness.ui.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.ralrevio.common.android.Prefs
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams
import com.ralrevio.fitness.R
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.share.ShareSiteDataStore
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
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

/** The set-up guide a KICKR's box link opens from the main screen hands over to Quick Start for that trainer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class SetUpGuideQuickStartTest {
    @Test
    fun setUpGuideResultOpensQuickStartForTheTrainer() {
        val app = RuntimeEnvironment.getApplication()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        var uncaught: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = uncaught ?: e }
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: the progress animations are endless
        /** Runs the main looper a second at a time, the background in real time, until [done] gives a value. */
        fun <T> runUntil(seconds: Int, what: String, done: () -> T?): T {
            repeat(seconds) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                Thread.sleep(100)
                uncaught?.let { throw AssertionError("uncaught", it) }
                done()?.let { return it }
            }
            throw AssertionError("no $what in $seconds s")
        }
        try {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
            shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
            shadowOf(app.getSystemService(LocationManager::class.java)!!).setLocationEnabled(true)
            ShadowLooper.idleMainLooper()
            ShareSiteDataStore(app).setCloudId(CloudId(1, "token", KCloudServerType.STAGING))
            ShadowLooper.idleMainLooper()
            installWebViewPackage()
            // a KICKR (2024: hardware version 8) nearby, not paired yet
            Prefs(app, "SIMDevice-SIM KICKR").putString("hwVersion", "8")
            val kickr = StdSensorManager.get().registerCp(SIMConnectionParams(ProductType.WAHOO_KICKR, "SIM KICKR"))

            // the KICKR box's link opens the main screen, which opens the set-up guide for the KICKR over itself
            val mainIntent = Intent(app, WFMainActivity::class.java).setData(Uri.parse("wahooapp://quick_start/1?source=box"))
            val main = Robolectric.buildActivity(WFMainActivity::class.java, mainIntent).setup()
            val guideRequest = runUntil(10, "set-up guide") { startedForResult(main.get(), WFSetUpGuideActivity::class.java) }
            main.pause().stop()
            val guide = Robolectric.buildActivity(WFSetUpGuideActivity::class.java, guideRequest.intent).setup().get()
            guide.finish()
            assertEquals(WFSetUpGuideActivity.RESULT_CODE_QUICK_START, shadowOf(guide).resultCode)
            main.restart()
            shadowOf(main.get()).receiveResult(guideRequest.intent, shadowOf(guide).resultCode, shadowOf(guide).resultIntent)
            main.resume()

            // the main screen finds and pairs the KICKR, then offers Quick Start for it
            val beginSetup = runUntil(20, "Begin setup") { sheetButton(app.getString(R.string.Begin_setup)) }
            assertTrue(StdSensorProfileManager.get().isPairedToAny(kickr))
            beginSetup.config[SemanticsActions.OnClick].action!!.invoke()
            val quickStart = runUntil(5, "Quick Start") { startedForResult(main.get(), WFQuickStartActivity::class.java) }
            assertEquals(kickr.sensorId, quickStart.intent.getIntExtra("sensorId", -1))
        } finally {
            ShadowChoreographer.setPaused(false)
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
    }

    private fun startedForResult(activity: Activity, started: Class<out Activity>) =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == started.name }

    /** The clickable Compose node whose merged text holds [text], in the bottom sheets shown. */
    private fun sheetButton(text: String): SemanticsNode? {
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n -> SemanticsActions.OnClick in n.config &&
                    n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.contains(text) } }
                ?: node.children.firstNotNullOfOrNull { find(it) }
        return ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { dialog ->
            composeRoot(dialog.window!!.decorView)?.let { it.measureAndLayoutForTest(); find(it.semanticsOwner.rootSemanticsNode) }
        }
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }
}
