/*
 * Turns lobby callbacks into app actions: opening screens, calling the host's callbacks, opening a
 * file picker and sharing links. Route events are matched on their route type, and generic events
 * on their event id. Any route type or event id not handled here goes to the host's
 * onUnhandledLobbyRouteEvent or onHandleLobbyEvent. Route sharing runs on the IO dispatcher in the
 * supplied scope and goes back to Main to show an error snackbar if sharing fails. Each instance
 * holds the activity, picker launcher and scaffold state of the composable that built it.
 */
package com.ralrevio.fitness.ui.view

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFActivityDetailsActivity
import com.ralrevio.fitness.ui.activity.WFPlayrActivity
import com.ralrevio.fitness.ui.activity.WFPlayrActivity.Companion.LaunchParams
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageEventData
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageEventId
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageRouteType
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.mfe.lobby.model.event.LobbyCloseEvent
import com.ralrevio.mfe.lobby.model.event.LobbyEventEvent
import com.ralrevio.mfe.lobby.model.event.LobbyListener
import com.ralrevio.mfe.lobby.model.event.LobbyRouteEvent
import com.ralrevio.mfe.lobby.model.event.LobbyStartPlanEvent
import com.ralrevio.mfe.lobby.model.event.LobbyStartRouteEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every dependency is passed in by WFLobbyMFEView, and the onBackPressed, onOpenSettings,
 * onUnhandledLobbyRouteEvent and onHandleLobbyEvent callbacks come from that composable's caller.
 */
class WFLobbyMFEViewLobbyListener(
    private val onBackPressed: () -> Unit,
    private val onOpenSettings: (String?) -> Unit,
    private val onUnhandledLobbyRouteEvent: (LobbyRouteEvent) -> Unit,
    private val activity: ComponentActivity,
    private val fileExplorerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val onHandleLobbyEvent: (LobbyEventEvent) -> Unit,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState
) : LobbyListener() {
    override fun onLobbyClose(lobbyCloseEvent: LobbyCloseEvent) {
        onBackPressed.invoke()
    }

    override fun onLobbyRoute(lobbyRouteEvent: LobbyRouteEvent) {
        // The raw routeType string is mapped to an enum first. Values outside ACTIVITY and
        // SETTINGS fall through to the host callback.
        when (WFWebViewPostMessageRouteType.fromString(lobbyRouteEvent.routeType)) {
            WFWebViewPostMessageRouteType.ACTIVITY -> {
                // The activity details screen needs a numeric id. For example, "42" opens activity
                // 42, while a null id or "abc" does nothing.
                lobbyRouteEvent.routeId?.toIntOrNull()?.let { activityId ->
                    WFActivityDetailsActivity.launch(
                        activity,
                        activityId
                    )
                }
            }

            // The routeId is passed on unchanged and may be null.
            WFWebViewPostMessageRouteType.SETTINGS -> onOpenSettings.invoke(lobbyRouteEvent.routeId)
            else -> onUnhandledLobbyRouteEvent.invoke(lobbyRouteEvent)
        }
    }

    override fun onLobbyEvent(lobbyEventEvent: LobbyEventEvent) {
        // The event id string is compared with each enum's id. Unmatched ids go to
        // onHandleLobbyEvent.
        when (lobbyEventEvent.eventId) {
            WFWebViewPostMessageEventId.IMPORT_ROUTE.id -> {
                // Opens the picker limited to the supported file types. The chosen file is handled
                // by the launcher's callback in WFLobbyMFEView.
                fileExplorerLauncher.launch(WFUniversalLinkHandlerViewModel.sSupportedFileTypes)
            }

            WFWebViewPostMessageEventId.SHARE_ROUTE.id -> {
                // If no route id can be read from the event data, the event is dropped without any
                // feedback.
                val encodedRouteId =
                    WFWebViewPostMessageEventData(lobbyEventEvent.eventData).routeId
                if (encodedRouteId != null) {
                    scope.launch {
                        // The boolean result of shareRoute is checked off the main thread.
                        withContext(Dispatchers.IO) {
                            val shared = WFIntentLauncher.shareRoute(activity, encodedRouteId)
                            if (!shared) {
                                // The snackbar is shown on Main. It appears only when sharing
                                // reports false, never on success.
                                withContext(Dispatchers.Main) {
                                    scaffoldState.snackbarHostState.showSnackbar(
                                        title = activity.getString(R.string.Looks_like_something_went_wrong_Please_try_again),
                                        type = WFSnackBarType.ERROR,
                                        duration = SnackbarDuration.Short
                                    )
                                }
                            }
                        }
                    }
                }
            }

            WFWebViewPostMessageEventId.SHARE_LIVE_TRACK_LINK.id -> {
                WFWebViewPostMessageEventData(lobbyEventEvent.eventData).liveTrackLink?.also {
                    // A null or empty link is ignored, so only a non-empty link reaches the share
                    // call.
                    if(it.isNotEmpty()) {
                        WFIntentLauncher.shareLiveTrackLink(
                            activity,
                            it,
                        )
                    }
                }
            }

            else -> onHandleLobbyEvent.invoke(lobbyEventEvent)
        }
    }

    /**
     * Starts a plan workout by passing the event's plan and workout ids to the player screen.
     */
    override fun onLobbyStartPlan(lobbyStartPlanEvent: LobbyStartPlanEvent) {
        WFPlayrActivity.launch(
            activity,
            LaunchParams(
                false,
                planId = lobbyStartPlanEvent.planId,
                workoutId = lobbyStartPlanEvent.workoutId
            )
        )
    }

    /**
     * Starts a route in the same player screen, passing its id, token and whether it is reversed.
     */
    override fun onLobbyStartRoute(lobbyStartRouteEvent: LobbyStartRouteEvent) {
        WFPlayrActivity.launch(
            activity,
            LaunchParams(
                false,
                routeId = lobbyStartRouteEvent.routeId,
                routeToken = lobbyStartRouteEvent.routeToken,
                isRouteReversed = lobbyStartRouteEvent.isRouteReversed
            )
        )
    }
}
