package com.ralrevio.fitness.application

import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.ui.activity.WFPlayrActivity
import com.ralrevio.fitness.withDescendants
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.share.ShareSiteDataStore
import com.ralrevio.support.share.ShareSiteGoogleFitLoginActivity
import io.ionic.portals.PortalView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The Record tab's player, in an app signed in with a workout profile synced (a JVM of its own, as the app starts once). */
@RunWith(RobolectricTestRunner::class)
class PlayerPortalTest {
    /**
     * With a workout profile stored as the cloud's sync stores one, the player builds its portal: it has no action
     * bar, so the status bar's inset reaches it as the safe area the portal needs. The View screens of the support
     * layer keep their action bar.
     */
    @Test
    fun playerShowsItsPortalForASyncedProfileAndViewScreensKeepTheActionBar() = failingOnCrash { crashes ->
        val app = RuntimeEnvironment.getApplication()
        showStatusBar()
        installWebViewPackage()
        ShadowLooper.idleMainLooper()
        ShareSiteDataStore(app).setCloudId(CloudId(1, "token", KCloudServerType.STAGING))
        // as KCloudWorkoutProfileSyncManager stores a profile the cloud sends
        val synced = KCloudWorkoutProfile.Local.create("""{"id":42,"user_id":1,"name":"Ride","workout_type_id":0}""")
        synced.userClId = 1
        runBlocking { synced.commitLocal(null, "sync") }
        // the cache and the player's props are filled on background threads
        crashes.runUntil(50, 100, "synced profile selected") {
            StdCfgProfile.getProfile(StdCfgProfile.getSelectedProfileId(null))?.takeIf { it.name == "Ride" }
        }

        val player = Robolectric.buildActivity(WFPlayrActivity::class.java).setup().get()
        assertNull(player.supportActionBar)
        crashes.runUntil(50, 100, "player portal") { player.window.decorView.withDescendants().firstOrNull { it is PortalView } }
        assertNotNull(Robolectric.buildActivity(ShareSiteGoogleFitLoginActivity::class.java).setup().get().supportActionBar)
    }

    /** Robolectric's system UI (its class is not public) shows a status bar only when asked. */
    private fun showStatusBar() {
        val systemUi = Class.forName("org.robolectric.shadows.SystemUi")
        fun method(name: String, vararg types: Class<*>) = systemUi.getMethod(name, *types).apply { isAccessible = true }
        method("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi\$StatusBarBehavior")).invoke(
            method("systemUiForDefaultDisplay").invoke(null), systemUi.getField("STANDARD_STATUS_BAR").apply { isAccessible = true }.get(null))
    }
}
