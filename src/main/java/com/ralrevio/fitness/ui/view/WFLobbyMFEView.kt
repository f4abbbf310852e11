/*
 * Hosts the lobby micro-frontend inside a Material Scaffold and connects it to the rest of the
 * app. Lobby props are built from the route and, optionally, the navigation bar height, and are
 * rebuilt when a config listener reports an APP_CLOUD_ID change. Lobby callbacks go to a
 * WFLobbyMFEViewLobbyListener. When the lobby asks to import a route, that listener opens a
 * document picker, and the chosen file is sent back as an import-route universal link. Both
 * listeners are started and stopped through WFLifecycleHandler, and only while isActive is true,
 * which also gates back handling.
 */
package com.ralrevio.fitness.ui.view

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFLifecycleHandler
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.lobby.model.event.LobbyEventEvent
import com.ralrevio.mfe.lobby.model.event.LobbyRouteEvent
import com.ralrevio.mfe.lobby.ui.LobbyView
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Entry composable. The values of route, includeSafeAreaPadding and the callbacks are captured
 * once by the remembered state below, so changing them in a later recomposition does not reach the
 * lobby props or the listener.
 */
@Composable
fun WFLobbyMFEView(
    modifier: Modifier = Modifier,
    lobbyManager: LobbyManager = rememberLobbyManager(),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    isActive: Boolean,
    route: String? = null,
    includeSafeAreaPadding: Boolean = false,
    onOpenSettings: (String?) -> Unit,
    onUnhandledLobbyRouteEvent: (LobbyRouteEvent) -> Unit = {},
    onHandleLobbyEvent: (LobbyEventEvent) -> Unit = {},
    onBackPressed: () -> Unit,
) {
    val localActivity = LocalActivity.current
    val coroutineScope = rememberCoroutineScope()
    // This is read on every composition, but the remembered props and config listener keep the
    // value from the first one.
    val safeAreaPx = WahooTheme.deviceSettings.navigationBarsHeightPx
    // OpenDocument delivers a null uri when the picker is dismissed, so nothing happens in that
    // case. Any chosen file is wrapped as an IMPORT_ROUTE universal link and broadcast through the
    // activity.
    val fileExplorerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            coroutineScope.launch {
                // Waits 500 ms before building and broadcasting the link.
                delay(500)
                val updateLink =
                    WFUniversalLink.create(WFUniversalLinkPath.IMPORT_ROUTE, uri)
                updateLink.notifyListeners(localActivity)
            }
        }
    }
    // There are no remember keys here, so the props are computed once. Afterwards they change only
    // when the config listener below assigns a new value, and that assignment recomposes
    // LobbyView.
    val lobbyProps = remember {
        mutableStateOf(
            WFMFEUtils.getLobbyProps(
                route,
                if (includeSafeAreaPadding) {
                    safeAreaPx
                } else {
                    null
                }
            )
        )
    }
    // Kept in remember so that start and stop act on the same listener instance across
    // recompositions.
    val stdCfgManagerListener = remember {
        mutableStateOf(object : StdCfgManager.Listener() {
            override fun onCfgChanged(
                appToken: String?,
                profileId: Int,
                cfgType: StdCfgType,
                intentTag: String?
            ) {
                // Other config types are ignored. When APP_CLOUD_ID changes, the props are rebuilt
                // with the same route and padding choice as at first composition.
                if (cfgType == StdCfgType.APP_CLOUD_ID) {
                    lobbyProps.value =
                        WFMFEUtils.getLobbyProps(
                            route,
                            if (includeSafeAreaPadding) {
                                safeAreaPx
                            } else {
                                null
                            }
                        )
                }
            }
        })
    }
    // Built once with the first composition's callbacks, activity, launcher, scope and scaffold
    // state. Its snackbars therefore show in this Scaffold.
    val lobbyListener = remember {
        mutableStateOf(
            WFLobbyMFEViewLobbyListener(
                onBackPressed = onBackPressed,
                onOpenSettings = onOpenSettings,
                onUnhandledLobbyRouteEvent = onUnhandledLobbyRouteEvent,
                activity = localActivity,
                fileExplorerLauncher = fileExplorerLauncher,
                onHandleLobbyEvent = onHandleLobbyEvent,
                scope = coroutineScope,
                scaffoldState = scaffoldState
            )
        )
    }
    // When isActive is false, the handler is not composed, so neither listener is started here.
    if (isActive) {
        WFLifecycleHandler(
            onAny = {
                stdCfgManagerListener.value.start(localActivity)
                lobbyListener.value.start(localActivity)
            },
            onDestroy = {
                stdCfgManagerListener.value.stop()
                lobbyListener.value.stop()
            }
        )
    }
    // Hands system back presses to the lobby manager while active. When the lobby closes itself,
    // the listener's onLobbyClose calls onBackPressed.
    BackHandler(enabled = isActive) {
        lobbyManager.onBackPressed()
    }
    // Only the status bar inset is applied here. Space for the navigation bar is passed through
    // lobbyProps when includeSafeAreaPadding is set.
    Scaffold(
        modifier = modifier
            .statusBarsPadding()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { paddingValues ->
        LobbyView(
            lobbyProps.value,
            lobbyManager,
            Modifier
                .fillMaxSize()
                .padding(paddingValues),
            "Production"
        )
    }
}

/**
 * Remembered so the same manager survives recomposition. Callers may pass their own manager
 * instead.
 */
@Composable
fun rememberLobbyManager(): LobbyManager {
    return remember { LobbyManager() }
}
