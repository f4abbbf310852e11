/*
 * Starts the main screen signed in, lets it run, then checks that it is still open and that open
 * file descriptors have not piled up. After that it taps Record and starts the player screen that
 * the tap asked for. The cloud id is stored before the activity is built, so the screen starts
 * signed in. Robolectric only records the activities a screen starts, so the player is built by
 * hand from the intent the main screen recorded.
 */
package com.ralrevio.fitness.application

import com.ralrevio.fitness.R
import com.ralrevio.fitness.clickText
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.ui.activity.WFMainActivity
import com.ralrevio.fitness.ui.activity.WFPlayrActivity
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.share.ShareSiteDataStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * A signed-in start with no workout profile synced and no bike paired, the network up and the
 * cloud not reachable (its pub-sub client keeps reconnecting).
 */
@RunWith(RobolectricTestRunner::class)
class SignedInStartTest {
    @Test
    fun signedInMainScreenStaysAMinuteAndRecordStartsThePlayer() = failingOnCrash { crashes ->
        val app = RuntimeEnvironment.getApplication()
        // Counts this process's open file descriptors; when the directory cannot be listed, list()
        // gives null and the count is 0.
        val openFiles = { File("/proc/self/fd").list()?.size ?: 0 }
        val filesBefore = openFiles()
        ShadowLooper.idleMainLooper()
        // as a good log-in stores it
        ShareSiteDataStore(app).setCloudId(CloudId(1, "token", KCloudServerType.STAGING))
        ShadowLooper.idleMainLooper()
        installWebViewPackage()
        val activity = Robolectric.buildActivity(WFMainActivity::class.java).setup().get()
        crashes.run(60, 1000)
        assertFalse(activity.isFinishing)
        // each pub-sub client that is given up closes its HttpClient
        assertTrue("${openFiles()} open files, $filesBefore before", openFiles() < filesBefore + 1000)

        clickText(activity.window.decorView, app.getString(R.string.Record))
        // Drains every activity the tap started, since nextStartedActivity hands out each one once
        // and then null; single() fails if there is no player or more than one.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        val player = started.single { it.component?.className == WFPlayrActivity::class.java.name }
        Robolectric.buildActivity(WFPlayrActivity::class.java, player).setup()
        crashes.run(5, 1000)
    }
}
