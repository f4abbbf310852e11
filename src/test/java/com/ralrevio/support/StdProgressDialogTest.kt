package com.ralrevio.support

import android.app.Activity
import com.ralrevio.support.view.StdProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StdProgressDialogTest {

    /** A progress closed by its timeout is shown again by the next show on the same object. */
    @Test
    fun progressShowsAgainAfterItTimedOut() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val progress = StdProgressDialog("Saving")

        progress.show(activity, 1000)
        val first = ShadowDialog.getLatestDialog()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(first.isShowing)

        progress.show(activity, 0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /** A progress the user closes with back does not time out later, and the next show shows it again. */
    @Test
    fun progressClosedWithBackNeitherTimesOutNorStaysHidden() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var timeouts = 0
        val progress = object : StdProgressDialog("Saving") {
            override fun onTimeoutClose() {
                timeouts++
            }
        }
        progress.setCancelable(true)

        progress.show(activity, 1000)
        ShadowDialog.getLatestDialog().cancel() // as the back button does on a cancelable dialog
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(0, timeouts)

        progress.show(activity, 0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
