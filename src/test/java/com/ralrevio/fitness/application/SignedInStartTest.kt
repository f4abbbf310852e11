package com.ralrevio.fitness.application

import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.ralrevio.fitness.R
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
import java.util.concurrent.TimeUnit

/**
 * A signed-in start with no workout profile synced and no bike paired, the network up and the
 * cloud not reachable (its pub-sub client keeps reconnecting).
 */
@RunWith(RobolectricTestRunner::class)
class SignedInStartTest {
    @Test
    fun signedInMainScreenStaysAMinuteAndRecordStartsThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        // the app's handler ends the process: a crash on any thread is kept here instead
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        var uncaught: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = uncaught ?: e }
        val openFiles = { File("/proc/self/fd").list()?.size ?: 0 }
        val filesBefore = openFiles()
        fun run(seconds: Int) = repeat(seconds) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(100) // the background work runs in real time
            uncaught?.let { throw AssertionError("uncaught", it) }
        }
        try {
            ShadowLooper.idleMainLooper()
            // as a good log-in stores it
            ShareSiteDataStore(app).setCloudId(CloudId(1, "token", KCloudServerType.STAGING))
            ShadowLooper.idleMainLooper()
            installWebViewPackage()
            val activity = Robolectric.buildActivity(WFMainActivity::class.java).setup().get()
            run(60)
            assertFalse(activity.isFinishing)
            // each pub-sub client that is given up closes its HttpClient
            assertTrue("${openFiles()} open files, $filesBefore before", openFiles() < filesBefore + 1000)

            val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            val compose = composeView.getChildAt(0) as RootForTest
            val record = app.getString(R.string.Record)
            val tab = compose.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).first {
                it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == record } == true &&
                    SemanticsActions.OnClick in it.config
            }
            tab.config[SemanticsActions.OnClick].action!!.invoke()
            val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
            val player = started.single { it.component?.className == WFPlayrActivity::class.java.name }
            Robolectric.buildActivity(WFPlayrActivity::class.java, player).setup()
            run(5)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
    }
}
