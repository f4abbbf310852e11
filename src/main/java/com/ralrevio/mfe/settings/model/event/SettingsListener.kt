/*
 * Turns local broadcasts into typed settings callbacks: the companion's sender helpers each build
 * an Intent for one action string, attach an event object as a Serializable extra under a fixed
 * key, and pass it to sendLocalBroadcast. On receipt, onReceive matches the action, reads the
 * extra back under the same key, casts it to its event type and calls the matching open hook.
 * populateFilter registers the same ten actions that onReceive handles. Sender key, receiver key
 * and filter entry must stay in step for every action.
 */
package com.ralrevio.mfe.settings.model.event

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

abstract class SettingsListener : IntentListener() {

    override fun onReceive(action: String, intent: Intent) {
        // An action that matches no branch is ignored, since this when has no else.
        when (action) {
            SETTINGS_LOGOUT -> {
                onSettingsLogout()
            }

            SETTINGS_ROUTE -> {
                // The extra must be present and of this type, because casting null or another type
                // to the non-null event type throws.
                val route = intent.getSerializableExtra("settingsRouteEvent")
                onSettingsRoute(route as SettingsRouteEvent)
            }

            SETTINGS_EVENT -> {
                val event = intent.getSerializableExtra("settingsEventEvent") as SettingsEventEvent
                when (event.eventId) {
                    "requestPermission" -> {
                        // A missing eventData map or key falls back to "none". valueOf is
                        // case-sensitive, so "emailNotifications" maps to that constant, while
                        // "EmailNotifications" or an unknown name throws IllegalArgumentException.
                        val permissionType = (event.eventData?.get("permissionType") ?: "none")
                        onSettingsRequestPermissionEvent(SettingsRequestPermissionType.valueOf(permissionType))
                    }
                    "getNativeContacts" -> {
                        onSettingsGetNativeContactsEvent()
                    }
                    "kickrRunShippingMode" -> {
                        // String.toBoolean is true only for "true" in any letter case, so "TRUE"
                        // gives true, while "1", "yes" or a missing key give false. A missing
                        // tosVersion becomes an empty string.
                        val value = event.eventData?.get("unlock")?.toBoolean() ?: false
                        val tosVersion = event.eventData?.get("tosVersion") ?: ""
                        onSettingsTreadmillShippingModeEvent(value, tosVersion)
                    }
                    else -> {
                        // Only eventIds without a dedicated branch arrive here, so the three ids
                        // above never reach onSettingsEvent.
                        onSettingsEvent(event)
                    }
                }
            }

            SETTINGS_CLOSE -> {
                val event = intent.getSerializableExtra("settingsCloseEvent")
                onSettingsClose(event as SettingsCloseEvent)
            }

            SETTINGS_SERVICE_STATUS -> {
                val event = intent.getSerializableExtra("settingsRequestShareServiceStatusEvent")
                onSettingsRequestShareServiceStatus(event as SettingsRequestShareServiceStatusEvent)
            }

            SETTINGS_AUTH_SERVICE -> {
                val event = intent.getSerializableExtra("settingsAuthorizeShareServiceEvent")
                onSettingsAuthorizeShareService(event as SettingsAuthorizeShareServiceEvent)
            }

            SETTINGS_DEAUTH_SERVICE -> {
                val event = intent.getSerializableExtra("settingsDeauthorizeShareServiceEvent")
                onSettingsDeauthorizeShareService(event as SettingsDeauthorizeShareServiceEvent)
            }

            SETTINGS_CHANGE_AVATAR -> {
                onSettingsChangeAvatar()
            }

            SETTINGS_START_ROUTE -> {
                onSettingsStartRoute(intent.getSerializableExtra("settingsStartRouteEvent") as SettingsStartRouteEvent)
            }

            SETTINGS_START_PLAN -> {
                onSettingsStartPlan(intent.getSerializableExtra("settingsStartPlanEvent") as SettingsStartPlanEvent)
            }
        }
    }

    /**
     * Any action added to onReceive must also be added here, or the receiver will not be delivered
     * it.
     */
    override fun populateFilter(filter: IntentFilter) {
        filter.addAction(SETTINGS_LOGOUT)
        filter.addAction(SETTINGS_ROUTE)
        filter.addAction(SETTINGS_EVENT)
        filter.addAction(SETTINGS_CLOSE)
        filter.addAction(SETTINGS_SERVICE_STATUS)
        filter.addAction(SETTINGS_AUTH_SERVICE)
        filter.addAction(SETTINGS_DEAUTH_SERVICE)
        filter.addAction(SETTINGS_CHANGE_AVATAR)
        filter.addAction(SETTINGS_START_ROUTE)
        filter.addAction(SETTINGS_START_PLAN)
    }

    // override
    open fun onSettingsRequestPermissionEvent(permissionType: SettingsRequestPermissionType) {}
    /**
     * Every hook does nothing by default, so a subclass overrides only the events it needs, and
     * the rest are dropped silently.
     */
    open fun onSettingsGetNativeContactsEvent() {}
    open fun onSettingsLogout() {}
    open fun onSettingsRoute(settingsRouteEvent: SettingsRouteEvent) {}
    open fun onSettingsEvent(settingsEventEvent: SettingsEventEvent) {}
    open fun onSettingsClose(settingsCloseEvent: SettingsCloseEvent) {}
    open fun onSettingsRequestShareServiceStatus(settingsRequestShareServiceStatusEvent: SettingsRequestShareServiceStatusEvent) {}
    open fun onSettingsAuthorizeShareService(settingsAuthorizeShareServiceEvent: SettingsAuthorizeShareServiceEvent) {}
    open fun onSettingsDeauthorizeShareService(settingsDeauthorizeShareServiceEvent: SettingsDeauthorizeShareServiceEvent) {}
    open fun onSettingsChangeAvatar() {}
    /**
     * unlock is already reduced to a Boolean by onReceive, so it is false whenever the event's raw
     * value was absent or not "true".
     */
    open fun onSettingsTreadmillShippingModeEvent(unlock: Boolean, tosVersion: String) {}
    open fun onSettingsStartRoute(settingsStartRouteEvent: SettingsStartRouteEvent) {}
    open fun onSettingsStartPlan(settingsStartPlanEvent: SettingsStartPlanEvent) {}

    companion object {
        /**
         * Every action string starts with this prefix, for example
         * "settingsListener.SETTINGS_LOGOUT".
         */
        const val PREFIX = "settingsListener."
        const val SETTINGS_LOGOUT = PREFIX + "SETTINGS_LOGOUT"
        const val SETTINGS_ROUTE = PREFIX + "SETTINGS_ROUTE"
        const val SETTINGS_EVENT = PREFIX + "SETTINGS_EVENT"
        const val SETTINGS_CLOSE = PREFIX + "SETTINGS_CLOSE"
        const val SETTINGS_SERVICE_STATUS = PREFIX + "SETTINGS_SERVICE_STATUS"
        const val SETTINGS_AUTH_SERVICE = PREFIX + "SETTINGS_AUTH_SERVICE"
        const val SETTINGS_DEAUTH_SERVICE = PREFIX + "SETTINGS_DEAUTH_SERVICE"
        const val SETTINGS_CHANGE_AVATAR = PREFIX + "SETTINGS_CHANGE_AVATAR"
        const val SETTINGS_START_ROUTE = PREFIX + "SETTINGS_START_ROUTE"
        const val SETTINGS_START_PLAN = PREFIX + "SETTINGS_START_PLAN"

        /**
         * Logout carries no extra; onReceive relies on the action string alone.
         */
        fun settingsLogout(context: Context) {
            val broadcastIntent = Intent(SETTINGS_LOGOUT)
            sendLocalBroadcast(context, broadcastIntent)
        }

        /**
         * The key "settingsRouteEvent" must match the key read in onReceive's SETTINGS_ROUTE
         * branch.
         */
        fun settingsRoute(context: Context, settingsRouteEvent: SettingsRouteEvent) {
            val broadcastIntent = Intent(SETTINGS_ROUTE)
            broadcastIntent.putExtra("settingsRouteEvent", settingsRouteEvent)
            sendLocalBroadcast(context, broadcastIntent)
        }

        /**
         * On receipt this event is routed further by its eventId, so one action carries several
         * kinds of request.
         */
        fun settingsEvent(context: Context, settingsEventEvent: SettingsEventEvent) {
            val broadcastIntent = Intent(SETTINGS_EVENT)
            broadcastIntent.putExtra("settingsEventEvent", settingsEventEvent)
            sendLocalBroadcast(context, broadcastIntent)

        }

        /**
         * The receiving side casts this extra straight to SettingsCloseEvent, so the key must stay
         * identical on both sides.
         */
        fun settingsClose(context: Context, settingsCloseEvent: SettingsCloseEvent) {
            val broadcastIntent = Intent(SETTINGS_CLOSE)
            broadcastIntent.putExtra("settingsCloseEvent", settingsCloseEvent)
            sendLocalBroadcast(context, broadcastIntent)
        }

        /**
         * All three share-service senders follow the same pattern, each with its own action and
         * matching extra key.
         */
        fun settingsRequestShareServiceStatus(context: Context, settingsRequestShareServiceStatusEvent: SettingsRequestShareServiceStatusEvent) {
            val broadcastIntent = Intent(SETTINGS_SERVICE_STATUS)
            broadcastIntent.putExtra("settingsRequestShareServiceStatusEvent", settingsRequestShareServiceStatusEvent)
            sendLocalBroadcast(context, broadcastIntent)
        }

        fun settingsAuthorizeShareService(context: Context, settingsAuthorizeShareServiceEvent: SettingsAuthorizeShareServiceEvent) {
            val broadcastIntent = Intent(SETTINGS_AUTH_SERVICE)
            broadcastIntent.putExtra("settingsAuthorizeShareServiceEvent", settingsAuthorizeShareServiceEvent)
            sendLocalBroadcast(context, broadcastIntent)
        }

        fun settingsDeauthorizeShareService(context: Context, settingsDeauthorizeShareServiceEvent: SettingsDeauthorizeShareServiceEvent) {
            val broadcastIntent = Intent(SETTINGS_DEAUTH_SERVICE)
            broadcastIntent.putExtra("settingsDeauthorizeShareServiceEvent", settingsDeauthorizeShareServiceEvent)
            sendLocalBroadcast(context, broadcastIntent)
        }

        /**
         * Like logout, this sends the action with no payload.
         */
        fun settingsChangeAvatar(context: Context) {
            val broadcastIntent = Intent(SETTINGS_CHANGE_AVATAR)
            sendLocalBroadcast(context, broadcastIntent)
        }

        /**
         * The extra key here must match the one read in onReceive's SETTINGS_START_ROUTE branch.
         */
        fun settingsStartRoute(context: Context, settingsStartRouteEvent: SettingsStartRouteEvent) {
            val broadcastIntent = Intent(SETTINGS_START_ROUTE)
            broadcastIntent.putExtra("settingsStartRouteEvent", settingsStartRouteEvent)
            sendLocalBroadcast(context, broadcastIntent)
        }

        /**
         * The extra key here must match the one read in onReceive's SETTINGS_START_PLAN branch.
         */
        fun settingsStartPlan(context: Context, settingsStartPlanEvent: SettingsStartPlanEvent) {
            val broadcastIntent = Intent(SETTINGS_START_PLAN)
            broadcastIntent.putExtra("settingsStartPlanEvent", settingsStartPlanEvent)
            sendLocalBroadcast(context, broadcastIntent)
        }
    }
}
