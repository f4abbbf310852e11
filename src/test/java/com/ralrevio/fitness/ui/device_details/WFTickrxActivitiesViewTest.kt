package com.ralrevio.fitness.ui.device_details

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.compose.rememberNavController
import com.ralrevio.fitness.R
import com.ralrevio.fitness.textsAfterRotation
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The TICKR X activities screen (a JVM of its own: Compose runs its frames in the first app started). */
@RunWith(RobolectricTestRunner::class)
class WFTickrxActivitiesViewTest {
    /**
     * Shown again after a rotation, the screen shows a failed sync in its own snackbar. The failure comes as the
     * activities processor broadcasts it; no TICKR X sensor can be had here.
     */
    @Test
    fun recreatedScreenShowsAFailedSync() {
        val app = RuntimeEnvironment.getApplication()
        var failed = ""
        val texts = textsAfterRotation({ sensor ->
            WFTickrxActivitiesView(navController = rememberNavController(), isActive = true, isTabBarVisible = false, sensor = sensor)
        }) { _, sensor ->
            failed = String.format(app.getString(R.string.activity_download_syncing_failed), sensor.displayName)
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                Intent("StdTickrxActivitiesProcessor.TRANSFER_FAILED").putExtra("sensorId", sensor.sensorId))
        }
        assertTrue(texts.toString(), failed in texts)
    }
}
