/*
 * Renders one row of a Wi-Fi network list as a flat, full-width button. The first overload takes a
 * view model and a network record, derives the display values from them, and passes them to the
 * second overload. The second overload lays out the name, an optional lock icon, an optional
 * signal icon and a chevron in a row. A tap anywhere on the row calls onClick.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFWifiSelectViewModel

@Composable
fun WFWifiNetworkListItemContent(
    modifier: Modifier = Modifier,
    viewModel: WFWifiSelectViewModel,
    network: BoltWifi.BWifiNetwork,
    onClick: () -> Unit
) {
    // A nonzero securityType counts as secured, so 0 means an open network. isLoading is fixed to
    // false, so rows built through this overload always show the chevron.
    WFWifiNetworkListItemContent(
        modifier,
        viewModel.getSsid(network),
        network.securityType != 0,
        viewModel.getSignalStrengthIconId(network),
        isLoading = false,
        onClick
    )
}

/**
 * Takes values that are already derived, so a row can be shown without a network record.
 * signalStrengthIcon is a drawable resource id, and 0 means no icon.
 */
@Composable
fun WFWifiNetworkListItemContent(
    modifier: Modifier = Modifier,
    name: String,
    isSecure: Boolean,
    signalStrengthIcon: Int,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    // A zero corner radius and empty contentPadding leave all spacing to the Row below, so the
    // pressable area runs edge to edge.
    WFButton(
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(),
        onClick = onClick
    ) {
        // The caller's modifier goes on this inner Row, not on the button. heightIn keeps the
        // theme's minimum list-item height even for short names.
        Row(
            modifier = modifier
                .heightIn(min = WahooTheme.dimens.minListItemHeight)
                .fillMaxWidth()
                .padding(PaddingValues(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding)
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name all the width the fixed-size icons leave, which pushes the
            // icons to the end. The end padding keeps the name off the first icon.
            WFText(
                text = name,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = WahooTheme.dimens.horizontalPadding)
            )
            if (isSecure) {
                Image(
                    painterResource(R.drawable.ic_locked),
                    contentDescription = name,
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
                )
                // This spacer sits inside the isSecure branch, so open networks get no extra gap
                // before the signal icon.
                Spacer(Modifier.size(WahooTheme.dimens.horizontalPadding))
            }
            // An id of 0 is never a valid Android resource, so it means there is no icon to load.
            if (signalStrengthIcon != 0) {
                Image(
                    painterResource(signalStrengthIcon),
                    contentDescription = stringResource(R.string.workout_type_strength),
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
                )
            }
            // This spacer is added unconditionally, so the gap stays at the end even when the
            // chevron is hidden.
            Spacer(Modifier.size(WahooTheme.dimens.horizontalPadding))
            // While loading, the chevron is left out.
            if (!isLoading) {
                Image(
                    painterResource(R.drawable.ic_chevron_right),
                    contentDescription = name,
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive)
                )
            }
        }
    }
}
