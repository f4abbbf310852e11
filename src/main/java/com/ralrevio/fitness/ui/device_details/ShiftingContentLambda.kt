/*
 * Supplies, for a composable content slot, an info icon button that navigates to the
 * KickrBikeShiftingExplained destination with no arguments when tapped.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate

internal class ShiftingContentLambda(navController: NavHostController) : @Composable () -> Unit {
    /**
     * Used only by the click handler, so navigation happens on tap and never during composition.
     */
    private val navController: NavHostController = navController

    @Composable
    override fun invoke() {
        // The button and the icon share the theme icon size, so the glyph fills the button.
        IconButton(
            onClick = {
            navController.navigate(WFNavHostDestination.KickrBikeShiftingExplained,
                WFNavHostDestinationArgs.None
            )
        },
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
        ) {
            // With a null contentDescription, accessibility services get no label for the icon.
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                tint = WahooTheme.colors.actionActive,
                modifier = Modifier.size(WahooTheme.dimens.iconSize)
            )
        }
    }
}
