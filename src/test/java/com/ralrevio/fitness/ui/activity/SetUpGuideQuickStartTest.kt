/*
 * Drives a box deep link through the main screen, which must start the set-up guide for a result.
 * The guide's Quick Start result goes back to the main screen, which then pairs the simulated
 * KICKR and, once Begin setup is tapped, starts Quick Start for that sensor. Robolectric only
 * records the activities a screen starts, so each step reads the recorded intent, builds that
 * activity by hand and hands its result back. The main screen is paused and stopped around this,
 * as the system would do. Frames stay paused for the whole run and are resumed in the finally
 * block.
 */
package com.ralrevio.fitness.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import com.ralrevio.common.android.Prefs
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams
import com.ralrevio.fitness.R
import com.ralrevio.fitness.dialogButton
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.signedInReadyToScan
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkSource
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

/** The set-up guide a KICKR's box link opens from the main screen hands over to Quick Start for that trainer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class SetUpGuideQuickStartTest {
    @Test
    fun setUpGuideResultOpensQuickStartForTheTrainer() = failingOnCrash { crashes ->
        val app = RuntimeEnvironment.getApplication()
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: the progress animations are endless
        // Passes 1000 as the step so each wait reads in seconds; done is polled until it gives a
        // non-null value, which becomes the result.
        fun <T : Any> runUntil(seconds: Int, what: String, done: () -> T?) = crashes.runUntil(seconds, 1000, what, done)
        try {
            signedInReadyToScan(app, Manifest.permission.NEARBY_WIFI_DEVICES)
            // a KICKR (2024: hardware version 8) nearby, not paired yet
            Prefs(app, "SIMDevice-SIM KICKR").putString("hwVersion", "8")
            // Its name matches the Prefs file written above, which holds the hardware version 8.
            val kickr = StdSensorManager.get().registerCp(SIMConnectionParams(ProductType.WAHOO_KICKR, "SIM KICKR"))

            // the KICKR box's link opens the main screen, which opens the set-up guide for the KICKR over itself
            val boxLink = WFUniversalLink.create(WFUniversalLinkPath.QUICK_START, 1, source = WFUniversalLinkSource.fromBox().raw)
            val mainIntent = Intent(app, WFMainActivity::class.java).setData(boxLink.uri)
            val main = Robolectric.buildActivity(WFMainActivity::class.java, mainIntent).setup()
            val guideRequest = runUntil(10, "set-up guide") { startedForResult(main.get(), WFSetUpGuideActivity::class.java) }
            main.pause().stop()
            val guide = Robolectric.buildActivity(WFSetUpGuideActivity::class.java, guideRequest.intent).setup().get()
            guide.finish()
            assertEquals(WFSetUpGuideActivity.RESULT_CODE_QUICK_START, shadowOf(guide).resultCode)
            main.restart()
            // Restart, then the result, then resume: the order in which Android delivers
            // onActivityResult before onResume.
            shadowOf(main.get()).receiveResult(guideRequest.intent, shadowOf(guide).resultCode, shadowOf(guide).resultIntent)
            main.resume()

            // the main screen finds and pairs the KICKR, then offers Quick Start for it
            val beginSetup = runUntil(20, "Begin setup") { dialogButton(app.getString(R.string.Begin_setup)) }
            assertTrue(StdSensorProfileManager.get().isPairedToAny(kickr))
            beginSetup.config[SemanticsActions.OnClick].action!!.invoke()
            val quickStart = runUntil(5, "Quick Start") { startedForResult(main.get(), WFQuickStartActivity::class.java) }
            // The -1 default means a missing extra fails here instead of matching a real id.
            assertEquals(kickr.sensorId, quickStart.intent.getIntExtra("sensorId", -1))
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }

    /**
     * Takes queued for-result starts until one is for the started class; those before it are
     * dropped, and those after it stay queued for a later call.
     */
    private fun startedForResult(activity: Activity, started: Class<out Activity>) =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == started.name }
}
