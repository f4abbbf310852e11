/*
 * Routes player events between senders and listeners as broadcast intents. The companion functions
 * build an intent for one action string, attach any event object as a Serializable extra, and pass
 * it to sendLocalBroadcast. A subclass overrides only the hooks it needs, and onReceive chooses
 * the hook from the intent's action. Each action string and extra key used by a sender must match
 * the ones read in onReceive, or the event is lost or fails on the cast.
 */
package com.ralrevio.playr.model.event

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

abstract class PlayrListener: IntentListener() {
    /**
     * Each hook does nothing by default, so an event with no override is received and dropped
     * without error.
     */
    open fun toggleSensorsDrawer() = Unit
    open fun onPlayrError(playrErrorEvent: PlayrErrorEvent) = Unit
    open fun onPlayrLog(playrLogEvent: PlayrLogEvent) = Unit
    open fun onPlayrSetUserProps(playrSetUserPropsEvent: PlayrSetUserPropsEvent) = Unit
    open fun toggleWorkoutProfileSelection() = Unit
    open fun onOpenSettings() = Unit
    open fun onClosePlayr(playrCloseEvent: PlayrCloseEvent) = Unit
    open fun triggerTTSEvent(playrTTSEvent: PlayrTTSEvent) = Unit
    open fun onAudioSettingsChanged(playrAudioSettingsEvent: PlayrAudioSettingsEvent) = Unit
    open fun playrReady() = Unit

    /**
     * Adds all ten action constants from the companion, one for each branch in onReceive. A new
     * event needs its action added here and a branch added below.
     */
    override fun populateFilter(filter: IntentFilter) {
        filter.addAction(PLAYR_CLOSED)
        filter.addAction(TOGGLE_SENSORS_DRAWER)
        filter.addAction(PLAYR_ERROR)
        filter.addAction(PLAYR_LOG_EVENT)
        filter.addAction(PLAYR_SET_USER_PROPS_EVENT)
        filter.addAction(TOGGLE_WORKOUT_PROFILE_SELECTION)
        filter.addAction(ON_OPEN_SETTINGS)
        filter.addAction(PLAYR_TSS_EVENT)
        filter.addAction(PLAYR_READY)
        filter.addAction(ON_AUDIO_SETTINGS)
    }

    /**
     * An action with no matching branch falls through the when and does nothing. Each payload is
     * read back with the same key string its sender used. The unchecked as cast throws if that
     * extra is missing or holds another type.
     */
    override fun onReceive(action: String, intent: Intent) {
        when(action) {
            TOGGLE_SENSORS_DRAWER -> toggleSensorsDrawer()
            TOGGLE_WORKOUT_PROFILE_SELECTION -> toggleWorkoutProfileSelection()
            PLAYR_ERROR -> {
                val playrErrorEvent = intent.getSerializableExtra("playrErrorEvent")
                        as PlayrErrorEvent
                onPlayrError(playrErrorEvent)
            }

            PLAYR_LOG_EVENT -> {
                val playrLogEvent = intent.getSerializableExtra("playrLogEvent")
                        as PlayrLogEvent
                onPlayrLog(playrLogEvent)
            }

            PLAYR_SET_USER_PROPS_EVENT -> {
                val playrSetUserPropsEvent = intent.getSerializableExtra("playrSetUserPropsEvent")
                        as PlayrSetUserPropsEvent
                onPlayrSetUserProps(playrSetUserPropsEvent)
            }

            ON_OPEN_SETTINGS -> {
                onOpenSettings()
            }

            PLAYR_CLOSED -> {
                val playrCloseEvent = intent.getSerializableExtra("playrCloseEvent")
                        as PlayrCloseEvent
                onClosePlayr(playrCloseEvent)
            }

            // The action constant is spelled TSS, while the extra key and hook use TTS. The string
            // values must stay paired exactly as written, whatever their spelling.
            PLAYR_TSS_EVENT -> {
                val playrTTSEvent = intent.getSerializableExtra("playrTTSEvent")
                        as PlayrTTSEvent
                triggerTTSEvent(playrTTSEvent)
            }

            PLAYR_READY -> {
                playrReady()
            }

            ON_AUDIO_SETTINGS -> {
                val playrAudioSettingsEvent = intent.getSerializableExtra("playrAudioSettingsEvent")
                        as PlayrAudioSettingsEvent
                onAudioSettingsChanged(playrAudioSettingsEvent)
            }


        }

    }


    companion object {
        /**
         * Every action string is PREFIX plus a suffix; for example, PLAYR_CLOSED is
         * "playrListener.PLAYR_CLOSED". Some suffixes differ from their constant names:
         * TOGGLE_SENSORS_DRAWER ends in TOGGLE_SENSOR_DRAWER, and TOGGLE_WORKOUT_PROFILE_SELECTION
         * ends in TOGGLE_WORKOUT_PROFILE_DRAWER. Only the string value has to match between sender
         * and receiver.
         */
        private const val PREFIX = "playrListener."
        const val TOGGLE_SENSORS_DRAWER = "${PREFIX}TOGGLE_SENSOR_DRAWER"
        const val PLAYR_CLOSED = "${PREFIX}PLAYR_CLOSED"
        const val PLAYR_ERROR = "${PREFIX}PLAYR_ERROR"
        const val PLAYR_LOG_EVENT = "${PREFIX}PLAYR_LOG_EVENT"
        const val PLAYR_SET_USER_PROPS_EVENT = "${PREFIX}PLAYR_SET_USER_PROPS_EVENT"
        const val TOGGLE_WORKOUT_PROFILE_SELECTION = "${PREFIX}TOGGLE_WORKOUT_PROFILE_DRAWER"
        const val ON_AUDIO_SETTINGS = "${PREFIX}ON_AUDIO_SETTINGS"
        const val ON_OPEN_SETTINGS = "${PREFIX}ON_OPEN_SETTINGS"
        const val PLAYR_TSS_EVENT = "${PREFIX}PLAYR_TSS_EVENT"
        const val PLAYR_READY = "${PREFIX}PLAYR_READY"

        /**
         * Each sender that carries data puts the event under the exact key that onReceive reads
         * for that action, here "playrCloseEvent".
         */
        fun notifyPlayrClosed(context: Context, playrCloseEvent: PlayrCloseEvent) {
            val intent = Intent(PLAYR_CLOSED).apply {
                putExtra("playrCloseEvent", playrCloseEvent)
            }

            sendLocalBroadcast(context, intent)
        }

        /**
         * Signal-only events send an intent that has an action and no extras, and onReceive reads
         * nothing from them.
         */
        fun toggleSensorsDrawer(context: Context) {
            val intent = Intent(TOGGLE_SENSORS_DRAWER)
            sendLocalBroadcast(context, intent)
        }

        fun playrError(context: Context, playrErrorEvent: PlayrErrorEvent) {
            val intent = Intent(PLAYR_ERROR).apply {
                putExtra("playrErrorEvent", playrErrorEvent)
            }

            sendLocalBroadcast(context, intent)
        }

        fun playrLog(context: Context, playrLogEvent: PlayrLogEvent) {
            val intent = Intent(PLAYR_LOG_EVENT).apply {
                putExtra("playrLogEvent", playrLogEvent)
            }
            sendLocalBroadcast(context, intent)
        }

        fun playrSetUserProps(context: Context, playrSetUserPropsEvent: PlayrSetUserPropsEvent) {
            val intent = Intent(PLAYR_SET_USER_PROPS_EVENT).apply {
                putExtra("playrSetUserPropsEvent", playrSetUserPropsEvent)
            }

            sendLocalBroadcast(context, intent)
        }

        fun toggleWorkoutProfileSelection(context: Context) {
            val intent = Intent(TOGGLE_WORKOUT_PROFILE_SELECTION)
            sendLocalBroadcast(context, intent)
        }

        fun onOpenSettings(context: Context) {
            val intent = Intent(ON_OPEN_SETTINGS)
            sendLocalBroadcast(context, intent)
        }

        /**
         * Calls putExtra directly instead of inside apply, which gives the same intent as the
         * other senders.
         */
        fun triggerTTSEvent(context: Context, playrTTSEvent: PlayrTTSEvent) {
            val intent = Intent(PLAYR_TSS_EVENT)
            intent.putExtra("playrTTSEvent", playrTTSEvent)
            sendLocalBroadcast(context, intent)
        }

        /**
         * This sender is named onAudioSettingChanged, but on the receiving side it leads to the
         * onAudioSettingsChanged hook through ON_AUDIO_SETTINGS.
         */
        fun onAudioSettingChanged(context: Context, playrAudioSettingsEvent: PlayrAudioSettingsEvent) {
            val intent = Intent(ON_AUDIO_SETTINGS).apply {
                putExtra("playrAudioSettingsEvent", playrAudioSettingsEvent)
            }
            sendLocalBroadcast(context, intent)
        }

        /**
         * Sends a ready signal with no payload, which onReceive routes to the playrReady hook.
         */
        fun playrReady(context: Context) {
            val intent = Intent(PLAYR_READY)
            sendLocalBroadcast(context, intent)
        }
    }

}
