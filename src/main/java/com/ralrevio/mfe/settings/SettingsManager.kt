/*
 * Connects a native Android host to the settings web front end running in an Ionic Portal.
 * initialize turns the settings props into the portal's initial context and registers plugins,
 * including a PortalsPlugin built around the PortalsPubSub from createPubSub. Each topic
 * subscription there decodes the incoming JSON and hands it to SettingsListener, except
 * openLinkExternally, which starts a view activity itself. The send, trigger, navigate and back
 * methods publish over that same pubSub, so initialize must run before them. cleanUp drops the
 * subscriptions using the ids kept in the nullable fields.
 */
package com.ralrevio.mfe.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.capacitorjs.plugins.geolocation.GeolocationPlugin
import com.capacitorjs.plugins.preferences.PreferencesPlugin
import com.ralrevio.mfe.settings.model.SettingsProps
import com.ralrevio.mfe.settings.model.event.SettingsAuthorizeShareServiceEvent
import com.ralrevio.mfe.settings.model.event.SettingsChangeAvatarStatus
import com.ralrevio.mfe.settings.model.event.SettingsCloseEvent
import com.ralrevio.mfe.settings.model.event.SettingsDeauthorizeShareServiceEvent
import com.ralrevio.mfe.settings.model.event.SettingsEventEvent
import com.ralrevio.mfe.settings.model.event.SettingsListener
import com.ralrevio.mfe.settings.model.event.SettingsOpenLinkExternallyEvent
import com.ralrevio.mfe.settings.model.event.SettingsRequestShareServiceStatusEvent
import com.ralrevio.mfe.settings.model.event.SettingsRouteEvent
import com.ralrevio.mfe.settings.model.event.SettingsStartPlanEvent
import com.ralrevio.mfe.settings.model.event.SettingsStartRouteEvent
import com.ralrevio.mfe.settings.model.share.EventResponse
import com.ralrevio.mfe.settings.model.share.SettingsNativeContact
import com.ralrevio.mfe.settings.model.share.ShareServiceStatusResponse
import com.ralrevio.wsm.capacitor.SensorManagerPlugin
import io.ionic.liveupdates.LiveUpdate
import io.ionic.portals.PortalBuilder
import io.ionic.portals.PortalManager
import io.ionic.portals.PortalsPlugin
import io.ionic.portals.PortalsPubSub
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Create an object that manages communication with the settings MFE.
 */
class SettingsManager {
    /**
     * Assigned only in createPubSub, so any publish before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pubSub: PortalsPubSub
    /**
     * Each subscription field holds the id that subscribe returned for one topic, and stays null
     * until createPubSub runs.
     */
    private var routeSubscription: Int? = null
    private var eventSubscription: Int? = null
    private var closeSubscription: Int? = null
    private var requestShareServiceStatusSubscription: Int? = null
    private var authorizeShareServiceSubscription: Int? = null
    private var deauthorizeShareServiceSubscription: Int? = null
    private var changeAvatarSubscription: Int? = null
    private var logoutSubscription: Int? = null
    private var openLinkExternallySubscription: Int? = null
    private var startRouteSubscription: Int? = null
    private var startPlanSubscription: Int? = null

    /**
     * The props reach the web side as one JSON string under the key serializedConfigProps, not as
     * separate context entries, so the web code must parse that string.
     */
    fun initialize(settingsProps: SettingsProps, context: Context, updateChannel: String? = null) {
        val serializedConfigProps = Json.encodeToString(settingsProps)
        val initialContext = hashMapOf("serializedConfigProps" to serializedConfigProps)

        PortalManager.register("YOUR_PORTALS_REGISTRATION_KEY")
        // The name settings-mfe is the key PortalManager stores this portal under, and the same
        // pubSub instance is shared between this manager and the web side through PortalsPlugin.
        val portalBuilder = PortalBuilder("settings-mfe")
            .addPlugin(SensorManagerPlugin::class.java)
            .addPlugin(PreferencesPlugin::class.java)
            .addPlugin(GeolocationPlugin::class.java)
            .addPluginInstance(PortalsPlugin(createPubSub(context)))
            .setInitialContext(initialContext)
        // Live update is configured only when a channel is passed; with null the builder is left
        // without a live update config.
        if (updateChannel != null) {
            portalBuilder.setLiveUpdateConfig(context, LiveUpdate("YOUR_LIVE_UPDATE_APP_ID", updateChannel))
        }
        // The portal must be added to PortalManager after create so later lookups by its name can
        // find it.
        val settingsPortal = portalBuilder.create()
        PortalManager.addPortal(settingsPortal)
    }

    /**
     * Assigns the pubSub field before subscribing and returns that same instance, so messages
     * published by this manager and the web side travel on one bus.
     */
    private fun createPubSub(context: Context) : PortalsPubSub {
        pubSub = PortalsPubSub()

        // The logOut payload is ignored; only the topic matters.
        logoutSubscription = pubSub.subscribe("logOut") {
            SettingsListener.settingsLogout(context)
        }

        routeSubscription = pubSub.subscribe("route") {
            // component2 is the message data; the cast throws ClassCastException if the web side
            // sends a non-string, and decodeFromString throws on malformed JSON or missing
            // required fields.
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsRouteEvent.serializer(), json)
            SettingsListener.settingsRoute(context, event)
        }

        eventSubscription = pubSub.subscribe("event") {
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsEventEvent.serializer(), json)
            SettingsListener.settingsEvent(context, event)
        }

        closeSubscription = pubSub.subscribe("close") {
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsCloseEvent.serializer(), json)
            SettingsListener.settingsClose(context, event)
        }

        requestShareServiceStatusSubscription = pubSub.subscribe("requestShareServiceStatus") {
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsRequestShareServiceStatusEvent.serializer(), json)
            SettingsListener.settingsRequestShareServiceStatus(context, event)
        }

        authorizeShareServiceSubscription = pubSub.subscribe("authorizeShareService") {
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsAuthorizeShareServiceEvent.serializer(), json)
            SettingsListener.settingsAuthorizeShareService(context, event)
        }

        deauthorizeShareServiceSubscription = pubSub.subscribe("deauthorizeShareService") {
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsDeauthorizeShareServiceEvent.serializer(), json)
            SettingsListener.settingsDeauthorizeShareService(context, event)
        }

        // Like logOut, changeAvatar carries no payload that is read here; the outcome goes back
        // later through sendChangeAvatarStatus.
        changeAvatarSubscription = pubSub.subscribe("changeAvatar") {
            SettingsListener.settingsChangeAvatar(context)
        }

        openLinkExternallySubscription = pubSub.subscribe("openLinkExternally") {
            // toString is used instead of a cast, so a non-string payload is decoded from its
            // string form rather than failing the cast.
            val jsonAsString = it.component2().toString()
            val event = Json.decodeFromString(SettingsOpenLinkExternallyEvent.serializer(), jsonAsString)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(event.url))
            // Needed because context may not be an Activity, and starting an activity from a
            // non-activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Throws ActivityNotFoundException if no installed app can handle the parsed URL.
            context.startActivity(intent)
        }

        startRouteSubscription = pubSub.subscribe("startRoute") {
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsStartRouteEvent.serializer(), json)
            SettingsListener.settingsStartRoute(context, event)
        }

        startPlanSubscription = pubSub.subscribe("startPlan") {
            val json = it.component2() as String
            val event = Json.decodeFromString(SettingsStartPlanEvent.serializer(), json)
            SettingsListener.settingsStartPlan(context, event)
        }

        return pubSub
    }

    fun sendShareServiceStatus(shareServiceStatusResponse: ShareServiceStatusResponse) {
        // Re-parsed into a JSONObject so the web side receives an object rather than a quoted
        // string.
        val json = Json.encodeToString(shareServiceStatusResponse)
        pubSub.publish("shareServiceStatus", JSONObject(json))
    }

    fun sendGetNativeContactsResponse(contacts: List<SettingsNativeContact>) {
        // The contact list becomes a JSON string that is then nested as a string inside
        // EventResponse, so the web side has to parse that inner value a second time.
        val serializedContacts = Json.encodeToString(contacts)
        sendEventResponse(EventResponse(
            "getNativeContacts",
            serializedContacts
        ))
    }

    fun sendChangeAvatarStatus(status: SettingsChangeAvatarStatus) {
        // Wraps the status in a single-key map so the nested payload has the shape {"status":
        // ...}.
        val map = mapOf("status" to status)
        val serializedResultCode = Json.encodeToString(map)
        sendEventResponse(EventResponse(
            "changeAvatar",
            serializedResultCode
        ))
    }

    /**
     * Shared reply topic: getNativeContacts and changeAvatar both use it, and the first
     * EventResponse field tells the web side which request the reply belongs to.
     */
    fun sendEventResponse(eventResponse: EventResponse) {
        val json = Json.encodeToString(eventResponse)
        pubSub.publish("onEventResponse", JSONObject(json))
    }

    fun triggerRefresh() {
        // A null payload makes this a bare signal; the web side reacts to the topic alone.
        pubSub.publish("triggerRefresh", null)
    }

    fun navigate(url: String) {
        // The URL is published as a plain string, not wrapped in JSON.
        pubSub.publish("onNavigation", url)
    }

    fun onBackPressed() {
        pubSub.publish("onBackPressed", null)
    }

    /**
     * Each id is unsubscribed under the same topic name it was subscribed with; if initialize
     * never ran, every id is null and pubSub is never touched.
     */
    fun cleanUp() {
        logoutSubscription?.let { pubSub.unsubscribe("logOut", it) }
        routeSubscription?.let { pubSub.unsubscribe("route", it) }
        eventSubscription?.let { pubSub.unsubscribe("event", it) }
        closeSubscription?.let { pubSub.unsubscribe("close", it) }
        requestShareServiceStatusSubscription?.let { pubSub.unsubscribe("requestShareServiceStatus", it) }
        authorizeShareServiceSubscription?.let { pubSub.unsubscribe("authorizeShareService", it) }
        deauthorizeShareServiceSubscription?.let { pubSub.unsubscribe("deauthorizeShareService", it) }
        changeAvatarSubscription?.let { pubSub.unsubscribe("changeAvatar", it) }
        openLinkExternallySubscription?.let { pubSub.unsubscribe("openLinkExternally", it) }
        startRouteSubscription?.let { pubSub.unsubscribe("startRoute", it) }
        startPlanSubscription?.let { pubSub.unsubscribe("startPlan", it) }
    }
}
