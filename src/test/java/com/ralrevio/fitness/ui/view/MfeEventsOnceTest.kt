/*
 * Opens WFMainActivity with no active network and a stored staging cloud id, switches tabs, then
 * publishes messages on the web portals' pub-sub and checks that each message starts exactly one
 * activity. settle, clickTab and publish all end by running the main looper and a forced Compose
 * layout, so the state from one step is on screen before the next step. started drains the intents
 * recorded by the shadow, so each assertion sees only the intents started since the previous
 * drain.
 */
package com.ralrevio.fitness.ui.view

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import com.ralrevio.fitness.R
import com.ralrevio.fitness.clickText
import com.ralrevio.fitness.composeRoot
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.portalPubSub
import com.ralrevio.fitness.ui.activity.WFAttributionsActivity
import com.ralrevio.fitness.ui.activity.WFMainActivity
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.share.ShareSiteDataStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** What a web page publishes on its portal's pub-sub is handled once, however the tabs were visited. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class MfeEventsOnceTest {
    private lateinit var activity: Activity

    /**
     * Repeated so that work posted during one layout is run and laid out in a later round.
     */
    private fun settle() {
        repeat(3) {
            ShadowLooper.idleMainLooper()
            composeRoot(activity.window.decorView)!!.measureAndLayoutForTest()
        }
    }

    private fun clickTab(title: Int) {
        clickText(activity.window.decorView, activity.getString(title))
        settle()
    }

    private fun publish(portal: String, topic: String, message: String) {
        portalPubSub(portal).publish(topic, message)
        settle()
    }

    /**
     * nextStartedActivity removes each intent it returns and gives null when none are left, and
     * that null ends the sequence.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun pageEventsAreHandledOnceAfterVisitingTabs() = failingOnCrash {
        val app = RuntimeEnvironment.getApplication()
        // For the whole run, the connectivity service reports no active network.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        ShadowLooper.idleMainLooper()
        ShareSiteDataStore(app).setCloudId(CloudId(7, "token", KCloudServerType.STAGING))
        ShadowLooper.idleMainLooper()
        installWebViewPackage()
        activity = Robolectric.buildActivity(WFMainActivity::class.java).setup().get()
        settle()
        // Discards the intents started during launch, so the first assertion counts only those
        // caused by the publishes.
        started()

        // Today -> Plan -> Today, then the home page opens its settings route
        clickTab(R.string.Plan)
        clickTab(R.string.Today)
        publish("lobby-mfe", "route", """{"routeType":"settings"}""")
        publish("settings-mfe", "route", """{"routeType":"attributions"}""")
        // Exactly one intent is expected; a second handler kept from the earlier Today visit would
        // start a second attributions screen.
        assertEquals(listOf(WFAttributionsActivity::class.java.name), started().map { it.component?.className })

        // Settings -> Today
        publish("settings-mfe", "route", """{"routeType":"home"}""")
        publish("lobby-mfe", "event", """{"eventId":"shareLiveTrackLink","eventData":{"liveTrackLink":"https://example.com/lt"}}""")
        // The live-track event shares its link through a chooser, and exactly one chooser intent
        // is expected.
        assertEquals(listOf(Intent.ACTION_CHOOSER), started().map { it.action })
    }
}
