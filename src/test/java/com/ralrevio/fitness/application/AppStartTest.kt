package com.ralrevio.fitness.application

import android.content.pm.PackageInfo
import com.ralrevio.fitness.ui.activity.WFAuthenticationActivity
import com.ralrevio.fitness.ui.activity.WFMainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** The program as the manifest starts it: WFApplication, then the launcher activity WFMainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsAndMainActivitySendsANewUserToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() is WFApplication)
        // the main screen shows the lobby portal, whose Capacitor bridge needs a WebView package (a device has one)
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        val activity = Robolectric.buildActivity(WFMainActivity::class.java).setup().get()
        // nobody is signed in on a fresh install: the main screen hands over to the sign-in screen
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), WFAuthenticationActivity::class.java.name in started)
        assertTrue(activity.isFinishing)
    }

    /** The managers WFApplication registers are started: the local notifications manager made its channels. */
    @Test
    fun registeredManagersStart() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)!!
        assertTrue(manager.notificationChannels.map { it.id }.toString(),
            manager.notificationChannels.any { it.id.endsWith(".FirmwareUpdate") && it.sound == null })
    }
}
