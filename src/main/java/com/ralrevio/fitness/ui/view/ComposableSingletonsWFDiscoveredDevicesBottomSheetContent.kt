/*
 * Keeps two fixed composable lambdas as properties of one object so the same instances are reused:
 * a row with a pairing label and a tinted chevron, and a spacer for a lazy list item. Neither
 * takes input, so each draws identical content on every call.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

internal object `ComposableSingletons$WFDiscoveredDevicesBottomSheetContentKt` {
    // "Pair selected sensors" label followed by a chevron
    internal val lambda_1: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 4 dp end padding separates the label from the chevron, and both use the theme's
            // primaryContrast colour so they read as one control.
            WFText(
                modifier = Modifier.padding(end = 4.dp),
                text = stringResource(R.string.Pair_selected_sensors),
                color = WahooTheme.colors.primaryContrast,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium
            )
            // The label string is reused as the content description, so accessibility services
            // announce the same words shown beside the icon.
            Image(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = stringResource(R.string.Pair_selected_sensors),
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.primaryContrast)
            )
        }
    }

    /**
     * Runs in a lazy item scope and only inserts empty space sized by the theme's verticalPadding.
     */
    internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
    }
}
