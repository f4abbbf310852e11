/*
 * Sends lobby actions as broadcast intents and routes received ones to callbacks that subclasses
 * can override. Each companion sender builds an Intent from one action constant. All of them
 * except logout also put their event under a fixed key, then pass the intent to
 * sendLocalBroadcast. On receipt, onReceive matches the action and reads the event back under that
 * same key. populateFilter adds all six actions to the filter. Every callback is a no-op by
 * default, so a subclass overrides only the events it cares about.
 */
package com.ralrevio.mfe.lobby.model.event

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

abstract class LobbyListener : IntentListener() {
    companion object {
        /**
         * Every action shares this prefix, so, for example, SETTINGS_LOGOUT is
         * "lobbyListener.SETTINGS_LOGOUT".
         */
        private const val PREFIX = "lobbyListener."
        const val SETTINGS_LOGOUT = "${PREFIX}SETTINGS_LOGOUT"
        const val SETTINGS_ROUTE = "${PREFIX}SETTINGS_ROUTE"
        const val SETTINGS_CLOSE = "${PREFIX}SETTINGS_CLOSE"
        const val SETTINGS_EVENT = "${PREFIX}SETTINGS_EVENT"
        const val SETTINGS_START_PLAN = "${PREFIX}SETTINGS_START_PLAN"
        const val SETTINGS_START_ROUTE = "${PREFIX}SETTINGS_START_ROUTE"

        /**
         * Logout carries no extra, and onReceive calls onLobbyLogout without reading anything from
         * the intent.
         */
        fun lobbyLogout(context: Context) {
            val intent = Intent(SETTINGS_LOGOUT)

            sendLocalBroadcast(context, intent)
        }

        fun lobbyRoute(context: Context, lobbyRouteEvent: LobbyRouteEvent) {
            val intent = Intent(SETTINGS_ROUTE)
            // This key must match the one read in onReceive for SETTINGS_ROUTE, and the same holds
            // for each sender's key.
            intent.putExtra("lobbyRouteEvent", lobbyRouteEvent)

            sendLocalBroadcast(context, intent)
        }

        fun lobbyClose(context: Context, lobbyCloseEvent: LobbyCloseEvent) {
            val intent = Intent(SETTINGS_CLOSE)
            intent.putExtra("lobbyCloseEvent", lobbyCloseEvent)

            sendLocalBroadcast(context, intent)
        }

        fun lobbyEvent(context: Context, lobbyEventEvent: LobbyEventEvent) {
            val intent = Intent(SETTINGS_EVENT)
            intent.putExtra("lobbyEventEvent", lobbyEventEvent)

            sendLocalBroadcast(context, intent)
        }

        fun lobbyStartPlan(context: Context, lobbyStartPlanEvent: LobbyStartPlanEvent) {
            val intent = Intent(SETTINGS_START_PLAN)
            intent.putExtra("lobbyStartPlanEvent", lobbyStartPlanEvent)

            sendLocalBroadcast(context, intent)
        }

        fun lobbyStartRoute(context: Context, lobbyStartRouteEvent: LobbyStartRouteEvent) {
            val intent = Intent(SETTINGS_START_ROUTE)
            intent.putExtra("lobbyStartRouteEvent", lobbyStartRouteEvent)

            sendLocalBroadcast(context, intent)
        }
    }

    /**
     * An action not listed here falls through the when and is ignored. Each payload branch casts
     * the extra to a non-null type, so if the extra is missing the cast throws instead of passing
     * null.
     */
    override fun onReceive(action: String, intent: Intent) {
        when (action) {
            SETTINGS_ROUTE -> onLobbyRoute(intent.getSerializableExtra("lobbyRouteEvent") as LobbyRouteEvent)
            SETTINGS_LOGOUT -> onLobbyLogout()
            SETTINGS_CLOSE -> onLobbyClose(intent.getSerializableExtra("lobbyCloseEvent") as LobbyCloseEvent)
            SETTINGS_EVENT -> onLobbyEvent(intent.getSerializableExtra("lobbyEventEvent") as LobbyEventEvent)
            SETTINGS_START_PLAN -> onLobbyStartPlan(intent.getSerializableExtra("lobbyStartPlanEvent") as LobbyStartPlanEvent)
            SETTINGS_START_ROUTE -> onLobbyStartRoute(intent.getSerializableExtra("lobbyStartRouteEvent") as LobbyStartRouteEvent)
        }
    }

    /**
     * An action sent but left out of this filter would not match it, so keep this list in step
     * with the when branches in onReceive.
     */
    override fun populateFilter(filter: IntentFilter) {
        filter.addAction(SETTINGS_LOGOUT)
        filter.addAction(SETTINGS_ROUTE)
        filter.addAction(SETTINGS_CLOSE)
        filter.addAction(SETTINGS_EVENT)
        filter.addAction(SETTINGS_START_PLAN)
        filter.addAction(SETTINGS_START_ROUTE)
    }

    /**
     * These defaults do nothing, so unhandled events are silently dropped.
     */
    open fun onLobbyRoute(lobbyRouteEvent: LobbyRouteEvent) {}
    open fun onLobbyLogout() {}
    open fun onLobbyClose(lobbyCloseEvent: LobbyCloseEvent) {}
    open fun onLobbyEvent(lobbyEventEvent: LobbyEventEvent) {}
    open fun onLobbyStartPlan(lobbyStartPlanEvent: LobbyStartPlanEvent) {}
    open fun onLobbyStartRoute(lobbyStartRouteEvent: LobbyStartRouteEvent) {}
}
