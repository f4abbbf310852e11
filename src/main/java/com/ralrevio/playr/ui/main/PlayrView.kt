/*
 * Embeds a PortalView in Compose: PlayrManager is initialized with playrProps just before the view
 * is built, and cleaned up when this composable leaves the composition.
 */
package com.ralrevio.playr.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.ralrevio.playr.PlayrManager
import com.ralrevio.playr.model.PlayrProps
import io.ionic.portals.PortalView

@Composable
fun PlayrView(
    modifier: Modifier = Modifier,
    playrProps: PlayrProps
) {
    val context = LocalContext.current

    // The factory runs only once, so later playrProps changes do not re-initialize PlayrManager.
    AndroidView(factory = { ctx ->
        PlayrManager.initialize(playrProps, context)
        PortalView(ctx, "playr-web")
    }, modifier = modifier)

    DisposableEffect(Unit) {
        onDispose {
            PlayrManager.cleanUp()
        }
    }
}
