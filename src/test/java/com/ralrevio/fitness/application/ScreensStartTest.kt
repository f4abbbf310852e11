package com.ralrevio.fitness.application

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.camera.view.PreviewView
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.ui.activity.WFQrScanActivity
import com.ralrevio.fitness.withDescendants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/** Each built screen of the manifest starts in the running app, its layouts and assets found. */
@RunWith(RobolectricTestRunner::class)
class ScreensStartTest {
    // started only with the arguments their callers put in the intent
    private val needLaunchArguments = setOf("CruxBikeGearCfgListActivity", "DisplayPreCfgPageListActivity",
        "ShareSiteBasicAuthLoginActivity", "WFTickrTutorialActivity")

    @Test
    fun builtScreensStart() {
        val app = RuntimeEnvironment.getApplication()
        installWebViewPackage()
        val failures = mutableListOf<String>()
        var uncaught: Throwable? = null
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = e }
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!) {
            val cls = try { Class.forName(info.name) } catch (e: ClassNotFoundException) { continue }
            if (cls.simpleName in needLaunchArguments) continue
            try {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(cls as Class<Activity>).setup()
                org.robolectric.shadows.ShadowLooper.idleMainLooper()
                uncaught?.let { failures += "${info.name}: $it" }
            } catch (e: Exception) {
                failures += "${info.name}: $e"
            }
            uncaught = null
        }
        Thread.setDefaultUncaughtExceptionHandler(appHandler)
        assertEquals(emptyList<String>(), failures)
    }

    /** With the camera granted, the QR screen builds its preview and barcode analyser (ML Kit is initialised at start). */
    @Test
    fun qrScreenWithTheCameraGrantedOpensItsAnalyser() {
        val app = RuntimeEnvironment.getApplication()
        // the system creates the manifest's content providers at start; Robolectric leaves that to the test
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowChoreographer.setPaused(true) // the scanner's laser pulses endlessly
        val activity = Robolectric.buildActivity(WFQrScanActivity::class.java).setup().get()
        repeat(5) { ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS) }
        assertTrue(activity.window.decorView.withDescendants().any { it is PreviewView })
    }
}
