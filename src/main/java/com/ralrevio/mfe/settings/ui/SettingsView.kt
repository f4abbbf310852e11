/*
 * Embeds the settings portal in Compose. The AndroidView factory first initializes the manager
 * with the props, context and optional update channel, then builds the PortalView. The manager is
 * cleaned up when the composable leaves composition.
 */
package com.ralrevio.mfe.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.mfe.settings.model.SettingsProps

import io.ionic.portals.PortalView

private const val SETTINGS_MFE_PORTAL_NAME = "settings-mfe"

@Composable
fun SettingsView(
    settingsProps: SettingsProps,
    settingsManager: SettingsManager,
    modifier: Modifier = Modifier,
    updateChannel: String? = null
) {
    val context = LocalContext.current

    // The factory runs once when the view is created, so initialize is not repeated on
    // recomposition.
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            settingsManager.initialize(settingsProps, context, updateChannel)
            PortalView(ctx, SETTINGS_MFE_PORTAL_NAME)
        }
    )

    // Keyed on Unit, so changed parameters never restart the effect; cleanUp runs once, on
    // disposal.
    DisposableEffect(Unit) {
        onDispose {
            settingsManager.cleanUp()
        }
    }
}
