/*
 * Registers a web-based lobby portal with the Ionic Portals runtime and relays messages between it
 * and native code through one PortalsPubSub instance. initialize must run first. It serializes the
 * props into the portal's initial context and calls createPubSub, which builds the shared pubSub
 * and subscribes six topics. The JSON string payloads on those topics are decoded and passed to
 * LobbyListener together with the Context. The publishing methods then send native events back to
 * the portal, and cleanUp removes the subscriptions by their stored ids.
 */
package com.ralrevio.mfe.lobby

import android.content.Context

import com.capacitorjs.plugins.preferences.PreferencesPlugin
import com.ralrevio.mfe.lobby.model.LobbyProps
import com.ralrevio.mfe.lobby.model.event.LobbyCloseEvent
import com.ralrevio.mfe.lobby.model.event.LobbyEventEvent
import com.ralrevio.mfe.lobby.model.event.LobbyListener
import com.ralrevio.mfe.lobby.model.event.LobbyRouteEvent
import com.ralrevio.mfe.lobby.model.event.LobbyStartPlanEvent
import com.ralrevio.mfe.lobby.model.event.LobbyStartRouteEvent
import com.ralrevio.mfe.lobby.model.share.ShareServiceStatusResponse
import com.ralrevio.wsm.capacitor.SensorManagerPlugin

import io.ionic.liveupdates.LiveUpdate
import io.ionic.portals.PortalBuilder
import io.ionic.portals.PortalManager
import io.ionic.portals.PortalsPlugin
import io.ionic.portals.PortalsPubSub

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

/**
 * Used to communicate with the Portals Lobby Mfe
 */
class LobbyManager {
    /**
     * Ids returned by subscribe, which cleanUp needs in order to unsubscribe; null means that
     * topic was never subscribed.
     */
    private var logoutSubscription: Int? = null
    private var routeSubscription: Int? = null
    private var eventSubscription: Int? = null
    private var closeSubscription: Int? = null
    private var startPlanSubscription: Int? = null
    private var startRouteSubscription: Int? = null

    /**
     * Assigned in createPubSub, so calling any publishing method before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pubSub: PortalsPubSub

    /**
     * Registers a Lobby Portal
     * @param lobbyProps Your business rules
     * @param updateChannel Live Update channel. If null, LiveUpdate is ignored
     */
    fun initialize(lobbyProps: LobbyProps, context: Context, updateChannel: String? = null) {
        val extras = HashMap<String, String>()
        // The portal receives the props as one JSON string under this key, not as separate fields.
        extras["serializedConfigProps"] = Json.encodeToString(lobbyProps)

        PortalManager.register("YOUR_PORTALS_KEY")
        val portalBuilder = PortalBuilder("lobby-mfe")
            .addPlugin(SensorManagerPlugin::class.java)
            .addPlugin(PreferencesPlugin::class.java)
            .addPluginInstance(PortalsPlugin(createPubSub(context)))
            .setInitialContext(extras)

        // A live update config is attached only when a channel is given; otherwise the builder is
        // left without one.
        if (null != updateChannel) {
            portalBuilder.setLiveUpdateConfig(context, LiveUpdate("YOUR_APP_ID", updateChannel))
        }

        // The built portal is registered with PortalManager under the name "lobby-mfe" given to
        // the builder.
        val portal = portalBuilder.create()
        PortalManager.addPortal(portal)
    }

    private fun createPubSub(context: Context): PortalsPubSub {
        // Each call replaces pubSub, so calling initialize twice leaves the earlier subscriptions
        // on an instance cleanUp can no longer reach.
        pubSub = PortalsPubSub()

        logoutSubscription = pubSub.subscribe("logOut") {
            LobbyListener.lobbyLogout(context)
        }

        // The payload is cast to String before decoding; non-string data throws ClassCastException
        // and malformed JSON throws a serialization exception inside the callback.
        routeSubscription = pubSub.subscribe("route") { (_, data) ->
            val routeEvent = Json.decodeFromString<LobbyRouteEvent>(data as String)
            LobbyListener.lobbyRoute(context, routeEvent)
        }

        eventSubscription = pubSub.subscribe("event") { (_, data) ->
            val eventEvent = Json.decodeFromString<LobbyEventEvent>(data as String)
            LobbyListener.lobbyEvent(context, eventEvent)
        }

        closeSubscription = pubSub.subscribe("close") { (_, data) ->
            val lobbyCloseEvent = Json.decodeFromString<LobbyCloseEvent>(data as String)
            LobbyListener.lobbyClose(context, lobbyCloseEvent)
        }

        startPlanSubscription = pubSub.subscribe("startPlan") { (_, data) ->
            val startPlanEvent = Json.decodeFromString<LobbyStartPlanEvent>(data as String)
            LobbyListener.lobbyStartPlan(context, startPlanEvent)
        }

        startRouteSubscription = pubSub.subscribe("startRoute") { (_, data) ->
            val startRouteEvent = Json.decodeFromString<LobbyStartRouteEvent>(data as String)
            LobbyListener.lobbyStartRoute(context, startRouteEvent)
        }

        return pubSub
    }

    /**
     * The encoded string is parsed into a JSONObject so the portal receives an object rather than
     * a string; that parse is what may throw JSONException.
     */
    @Throws(JSONException::class)
    fun sendShareServiceStatus(shareServiceStatusResponse: ShareServiceStatusResponse) {
        val jsonString = Json.encodeToString(shareServiceStatusResponse)
        pubSub.publish("lobbyShareServiceStatus", JSONObject(jsonString))
    }

    fun triggerRefresh() {
        // The payload is null, so the topic name alone carries the signal.
        pubSub.publish("triggerRefresh", null)
    }

    fun navigate(url: String) {
        // The url is published as a plain string, unlike the object sent for share status.
        pubSub.publish("onNavigation", url)
    }

    fun onBackPressed() {
        pubSub.publish("onBackPressed", null)
    }


    /**
     * Ids and pubSub are left as they are. Before initialize every id is null, so nothing is
     * unsubscribed and pubSub is not touched.
     */
    fun cleanUp() {
        logoutSubscription?.let { pubSub.unsubscribe("logOut", it) }
        routeSubscription?.let { pubSub.unsubscribe("route", it) }
        eventSubscription?.let { pubSub.unsubscribe("event", it) }
        closeSubscription?.let { pubSub.unsubscribe("close", it) }
        startPlanSubscription?.let { pubSub.unsubscribe("startPlan", it) }
        startRouteSubscription?.let { pubSub.unsubscribe("startRoute", it) }
    }

}
