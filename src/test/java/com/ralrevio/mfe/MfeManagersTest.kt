/*
 * Checks under Robolectric that messages published on a named portal channel reach the app side of
 * two web modules. A lobby route event reaches a started lobby listener, and a settings request to
 * open a link starts an external view intent. Each test initializes its manager with staging props
 * before anything is published, so the manager's handling is in place when the message arrives.
 */
package com.ralrevio.mfe

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ralrevio.fitness.portalPubSub
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.lobby.model.LobbyEnvironment
import com.ralrevio.mfe.lobby.model.LobbyProps
import com.ralrevio.mfe.lobby.model.event.LobbyListener
import com.ralrevio.mfe.lobby.model.event.LobbyRouteEvent
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.mfe.settings.model.SettingsEnvironment
import com.ralrevio.mfe.settings.model.SettingsProps
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MfeManagersTest {

    /**
     * The Robolectric application serves as the context for both managers and for the listener.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /** A route that the lobby web app publishes on its portal reaches the app's lobby listener. */
    @Test
    fun lobbyRouteReachesListener() {
        // Initialize runs before the listener starts and before the publish on the lobby-mfe
        // portal.
        LobbyManager().initialize(LobbyProps(LobbyEnvironment.staging, "token", 1, 2, "android", "1"), context)
        var route: LobbyRouteEvent? = null
        object : LobbyListener() {
            override fun onLobbyRoute(lobbyRouteEvent: LobbyRouteEvent) { route = lobbyRouteEvent }
        }.start(context)

        portalPubSub("lobby-mfe").publish("route", """{"routeType":"plans","routeId":"7"}""")
        // Runs the tasks queued on the main looper, so a listener callback posted to the main
        // thread has run before the assertion reads route.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LobbyRouteEvent("plans", "7"), route)
    }

    /** A link that the settings web app asks to open externally starts a view intent for its url. */
    @Test
    fun settingsOpensLinkExternally() {
        // Only initialization is needed here: the manager itself reacts to the openLinkExternally
        // message, with no listener registered.
        SettingsManager().initialize(SettingsProps(SettingsEnvironment.staging, "token", 1, 2, "android", "1"), context)

        portalPubSub("settings-mfe").publish("openLinkExternally", """{"url":"https://example.com/help"}""")
        // Robolectric records activities started from the application, and nextStartedActivity
        // returns the intent the settings manager launched for the link.
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/help", started.dataString)
    }
}
