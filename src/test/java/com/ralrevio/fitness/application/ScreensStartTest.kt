package com.ralrevio.fitness.application

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowWebView

/** Each built screen of the manifest starts in the running app, its layouts and assets found. */
@RunWith(RobolectricTestRunner::class)
class ScreensStartTest {
    // started only with the arguments their callers put in the intent
    private val needLaunchArguments = setOf("CruxBikeGearCfgListActivity", "DisplayPreCfgPageListActivity",
        "ShareSiteBasicAuthLoginActivity", "WFTickrTutorialActivity")

    @Test
    fun builtScreensStart() {
        val app = RuntimeEnvironment.getApplication()
        // screens that show a portal build a Capacitor bridge, which needs a WebView package (a device has one)
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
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
}
