/*
 * Hosts the lobby's PortalView inside Compose. The manager is initialized just before the view is
 * built, and cleaned up when the composable leaves composition.
 */
package com.ralrevio.mfe.lobby.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.lobby.model.LobbyProps
import io.ionic.portals.PortalView

@Composable
fun LobbyView(
    lobbyProps: LobbyProps,
    lobbyManager: LobbyManager,
    modifier: Modifier = Modifier,
    updateChannel: String? = null
) {
    val context = LocalContext.current

    AndroidView(
        factory = {
            lobbyManager.initialize(lobbyProps, context, updateChannel)
            PortalView(it, "lobby-mfe")
        },
        modifier = modifier
    )

    // Keyed on Unit, so cleanUp runs only on leaving composition, never on recomposition.
    DisposableEffect(Unit) {
        onDispose {
            lobbyManager.cleanUp()
        }
    }
}
