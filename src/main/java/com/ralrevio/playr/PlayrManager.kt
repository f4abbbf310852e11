/*
 * Bridges a native Android host and a web portal through one shared PortalsPubSub instance.
 * initialize must run first: it subscribes handlers that decode JSON string payloads from the web
 * layer and pass them to PlayrListener, GPSWriterService or AudioService. It then builds and
 * registers the portal with the serialized props as initial context, and starts GPS writing. The
 * update and set methods push native state the other way by publishing topics, and cleanUp removes
 * each subscription using the ids stored during initialize.
 */
package com.ralrevio.playr

import android.content.Context
import com.ralrevio.playr.audio.AudioService
import com.ralrevio.playr.model.PlayrLocationServiceStatus
import com.ralrevio.playr.model.PlayrProps
import com.ralrevio.playr.model.event.PlayrCloseEvent
import com.ralrevio.playr.model.event.PlayrErrorEvent
import com.ralrevio.playr.model.event.PlayrListener
import com.ralrevio.playr.model.event.PlayrLogEvent
import com.ralrevio.playr.model.event.PlayrSetUserPropsEvent
import com.ralrevio.playr.model.event.PlayrTTSEvent
import com.ralrevio.playr.model.event.PlayrAudioSettingsEvent
import com.ralrevio.playr.model.event.PlayrUpdateRouteInformationEvent
import com.ralrevio.playr.model.user.PlayrConnectedApp
import com.ralrevio.playr.model.user.PlayrConnectedAppsPayload
import com.ralrevio.playr.model.workout.PlayrWorkoutProfile
import com.ralrevio.playr.ui.main.GPSWriterService
import com.ralrevio.wsm.capacitor.SensorManagerPlugin
import io.ionic.liveupdates.LiveUpdate
import io.ionic.portals.Portal
import io.ionic.portals.PortalBuilder
import io.ionic.portals.PortalManager
import io.ionic.portals.PortalsPlugin
import io.ionic.portals.PortalsPubSub
import kotlinx.serialization.json.Json

object PlayrManager {
    /**
     * Each field holds the id returned by subscribe for one topic, which cleanUp needs to
     * unsubscribe. They stay null until createPubSub runs, so cleanUp before initialize
     * unsubscribes nothing.
     */
    private var playrCloseSubscription: Int? = null
    private var playrTTSEventSubscription: Int? = null
    private var toggleSensorsDrawerSubscription: Int? = null
    private var playrErrorSubscription: Int? = null
    private var playrSetUserPropertiesSubscription: Int? = null
    private var playrLogEventSubscription: Int? = null
    private var toggleWorkoutProfileSelectionSubscription: Int? = null
    private var onOpenSettingsSubscription: Int? = null
    private var playrReadySubscription: Int? = null
    private var playrAudioSettingsSubscription: Int? = null
    private var playrSfxEventSubscription: Int? = null
    private var playrUpdateRouteInformation: Int? = null

    /**
     * The same instance is given to GPSWriterService and to the portal's PortalsPlugin, and it
     * backs every subscribe and publish in this object.
     */
    private val pubSub: PortalsPubSub = PortalsPubSub()
    internal val gpsWriterService = GPSWriterService(pubSub)
    /**
     * Assigned only at the end of initialize, so the audio handlers and any reader of this field
     * rely on initialize having returned.
     */
    internal lateinit var audioService: AudioService
    private lateinit var portal: Portal

    /**
     * Order matters here: subscriptions are created before the portal is built, and GPS is
     * configured before it is started.
     */
    fun initialize(playrProps: PlayrProps, context: Context) {

        // The whole props object travels as one JSON string under a single key, so the web layer
        // must decode it itself.
        val initialContext = hashMapOf(
            "serializedPlayrProps" to Json.encodeToString(PlayrProps.serializer(), playrProps)
        )

        PortalManager.register("YOUR_PORTALS_API_KEY")

        createPubSub(context)

        // Live Update channel is picked by host app, then by cloud environment
        val channelName = if (playrProps.harnessInfo.appName == "PlayrDemo") {
            "playrdemo"
        } else if (playrProps.harnessInfo.appName == "SYSTM") {
            "systm"
        } else if (playrProps.cloudDomain.contains("staging")) {
            "staging"
        } else {
            "production"
        }

        // With appName "SYSTM" the channel is "systm" whatever cloudDomain is. With any other name
        // not matched above, a cloudDomain containing "staging" gives "staging", and anything else
        // gives "production".
        val liveUpdateConfig = LiveUpdate("YOUR_LIVE_UPDATE_APP_ID", channelName)

        portal = PortalBuilder("playr-web")
            .addPlugin(SensorManagerPlugin::class.java)
            .setInitialContext(initialContext)
            .addPluginInstance(PortalsPlugin(pubSub))
            .setLiveUpdateConfig(context, liveUpdateConfig)
            .create()

        PortalManager.addPortal(portal)

        // Workout type and elevation preference are set before start so the writer begins with the
        // selected profile's settings.
        gpsWriterService.updateWorkoutTypeInfo(playrProps.workoutConfig.selectedWorkoutProfile.workoutTypeInfo)
        gpsWriterService.setElevationPreference(playrProps.playrUser.userAthleteProfile.displayPreferences.elevationPreference)
        gpsWriterService.start()
        // Created after the portal and the subscriptions, so it is the last piece of state
        // initialize sets up.
        audioService = AudioService(
            playrProps.playrUser.userToken, playrProps.cloudDomain, context
        )
    }

    /**
     * GPS writing stops before the payload is decoded, so it is already stopped even if decoding
     * the close event throws.
     */
    internal fun onPlayrClose(context: Context, data: String) {
        gpsWriterService.stop()
        // Deserialize the payload from the web layer
        val closeEvent = Json.decodeFromString(PlayrCloseEvent.serializer(), data)
        PlayrListener.notifyPlayrClosed(context, closeEvent)
    }

    private fun createPubSub(context: Context) {

        // Handlers cast the payload to String, so the web layer must send these topics as JSON
        // text rather than objects.
        playrCloseSubscription = pubSub.subscribe("playrClose") { (_, data) ->
            onPlayrClose(context, data as String)
        }

        playrTTSEventSubscription = pubSub.subscribe("playrTTSEvent") { (_, data) ->
            val deserialized = Json.decodeFromString(PlayrTTSEvent.serializer(), data as String)
            PlayrListener.triggerTTSEvent(context, deserialized)
        }

        // The payload is ignored; only the arrival of the message matters.
        toggleSensorsDrawerSubscription = pubSub.subscribe("toggleSensorsDrawer") {
            PlayrListener.toggleSensorsDrawer(context)
        }

        playrErrorSubscription = pubSub.subscribe("playrError") { (_, data) ->
            val deserialized = Json.decodeFromString(PlayrErrorEvent.serializer(), data as String)
            PlayrListener.playrError(context, deserialized)
        }

        playrSetUserPropertiesSubscription = pubSub.subscribe("playrSetUserProperties") { (_, data) ->
            val deserialized = Json.decodeFromString(PlayrSetUserPropsEvent.serializer(), data as String)
            PlayrListener.playrSetUserProps(context, deserialized)
        }

        // Unlike the other data topics, the log payload is wrapped as a raw string without JSON
        // decoding.
        playrLogEventSubscription = pubSub.subscribe("playrLogEvent") { (_, data) ->
            PlayrListener.playrLog(context, PlayrLogEvent(data as String))
        }

        toggleWorkoutProfileSelectionSubscription = pubSub.subscribe("toggleWorkoutProfileSelection") {
            PlayrListener.toggleWorkoutProfileSelection(context)
        }

        onOpenSettingsSubscription = pubSub.subscribe("onOpenSettings") { PlayrListener.onOpenSettings(context) }

        playrReadySubscription = pubSub.subscribe("playrReady") { PlayrListener.playrReady(context) }

        playrAudioSettingsSubscription = pubSub.subscribe("playrAudioSettingsChanged") { (_, data) ->
            val deserialized = Json.decodeFromString(PlayrAudioSettingsEvent.serializer(), data as String)
            // Acts only on a real change. If audioEnabled is true and an event says false, the
            // listener is told first and then the service is set to false; a repeated false event
            // does nothing. Because the listener runs first, it still sees the old value on
            // audioService.
            if (deserialized.audioEnabled != audioService.audioEnabled) {
                PlayrListener.onAudioSettingChanged(context, deserialized)
                audioService.audioEnabled = deserialized.audioEnabled
            }
        }

        // The raw string payload goes straight to the audio service as the sound effect
        // identifier.
        playrSfxEventSubscription = pubSub.subscribe("playrSfxTriggered") { (_, data) ->
            audioService.playSoundEffect(data as String)
        }

        playrUpdateRouteInformation = pubSub.subscribe("updatePlayrRouteInformation") { (_, data) ->
            val deserialized = Json.decodeFromString(PlayrUpdateRouteInformationEvent.serializer(), data as String)
            gpsWriterService.updateRouteInformation(deserialized)
        }
    }

    /**
     * Updates the native GPS writer first, then sends the full profile to the web layer as a JSON
     * element rather than a string.
     */
    fun updateWorkoutProfile(playrWorkoutProfile: PlayrWorkoutProfile) {
        gpsWriterService.updateWorkoutTypeInfo(playrWorkoutProfile.workoutTypeInfo)
        pubSub.publish(
            "setWorkoutProfile",
            Json.encodeToJsonElement(PlayrWorkoutProfile.serializer(), playrWorkoutProfile)
        )
    }

    /**
     * Only the status id is published, not the serialized status object.
     */
    fun updateLocationServiceStatus(playrLocationServiceStatus: PlayrLocationServiceStatus) {
        pubSub.publish(
            "locationServiceStatusChanged",
            playrLocationServiceStatus.id
        )
    }

    /**
     * The list is wrapped in a payload object and sent as JSON text, unlike setWorkoutProfile,
     * which publishes a JSON element.
     */
    fun updateConnectedApps(connectedApps: List<PlayrConnectedApp>) {
        pubSub.publish(
            "connectedAppsChanged",
            Json.encodeToString(PlayrConnectedAppsPayload.serializer(),
                PlayrConnectedAppsPayload(connectedApps)
            )
        )
    }

    /**
     * Publishes the plain Boolean without any JSON encoding.
     */
    fun setBackgroundModeEnabled(backgroundModeEnabled: Boolean) {
        pubSub.publish(
            "setBackgroundModeEnabled",
            backgroundModeEnabled
        )
    }

    /**
     * Each topic name must match the one used in createPubSub, because unsubscribe needs both the
     * topic and the stored id.
     */
    fun cleanUp() {
        playrCloseSubscription?.let { pubSub.unsubscribe("playrClose", it) }
        playrTTSEventSubscription?.let { pubSub.unsubscribe("playrTTSEvent", it) }
        toggleSensorsDrawerSubscription?.let { pubSub.unsubscribe("toggleSensorsDrawer", it) }
        playrErrorSubscription?.let { pubSub.unsubscribe("playrError", it) }
        playrSetUserPropertiesSubscription?.let { pubSub.unsubscribe("playrSetUserProperties", it) }
        playrLogEventSubscription?.let { pubSub.unsubscribe("playrLogEvent", it) }
        toggleWorkoutProfileSelectionSubscription?.let { pubSub.unsubscribe("toggleWorkoutProfileSelection", it) }
        onOpenSettingsSubscription?.let { pubSub.unsubscribe("onOpenSettings", it) }
        playrReadySubscription?.let { pubSub.unsubscribe("playrReady", it) }
        playrAudioSettingsSubscription?.let { pubSub.unsubscribe("playrAudioSettingsChanged", it) }
        playrSfxEventSubscription?.let { pubSub.unsubscribe("playrSfxTriggered", it) }
        playrUpdateRouteInformation?.let { pubSub.unsubscribe("updatePlayrRouteInformation", it) }
    }
}
