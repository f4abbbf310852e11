package com.ralrevio.fitness.application

import android.content.pm.ActivityInfo
import com.ralrevio.fitness.composeRoot
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.ui.activity.WFAuthenticationActivity
import com.ralrevio.fitness.ui.activity.WFMainActivity
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.support.notif.StdAppNotifLiveTrackIssue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The program as the manifest starts it: WFApplication, then the launcher activity WFMainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun giveTheDeviceAWebView() = installWebViewPackage()

    @Test
    fun applicationStartsAndMainActivitySendsANewUserToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() is WFApplication)
        val activity = Robolectric.buildActivity(WFMainActivity::class.java).setup().get()
        // nobody is signed in on a fresh install: the main screen hands over to the sign-in screen
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), WFAuthenticationActivity::class.java.name in started)
        assertTrue(activity.isFinishing)
        // and shows nothing of its own over it: no screen, no permission prompt
        assertNull(composeRoot(activity.window.decorView))
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    /** The managers WFApplication registers are started: the local notifications manager made its channels. */
    @Test
    fun registeredManagersStart() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)!!
        assertTrue(manager.notificationChannels.map { it.id }.toString(),
            manager.notificationChannels.any { it.id.endsWith(".FirmwareUpdate") && it.sound == null })
    }

    /**
     * A tap on the live-track issue notification (a new-task intent) reaches the running main screen, which
     * turns it into the live-track settings link: its launch mode hands the intent to that instance.
     */
    @Test
    fun liveTrackNotificationReachesTheRunningMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(WFMainActivity::class.java).setup()
        val intent = shadowOf(StdAppNotifLiveTrackIssue(app, WFMainActivity::class.java).notifPendingIntent).savedIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(intent.component!!, 0).launchMode)
        val links = mutableListOf<WFUniversalLink>()
        object : WFUniversalLink.Listener() {
            override fun onNewUniversalLinkDetected(link: WFUniversalLink) { links += link }
        }.start(app)
        main.newIntent(intent)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals(WFUniversalLinkPath.SETTINGS, links.single().path)
    }
}
