/*
 * Renders the workout profile part of a device-management bottom sheet from the state flows of
 * WFDeviceManagementBottomSheetViewModel. The top-level view collects the Bluetooth flag and
 * crossfades between a bordered panel asking the user to turn Bluetooth on and a column holding
 * two grids of data source views. The first grid lists the CDT data sources and the second lists
 * the control data sources under a header. Both grids take the same orientation-based column count
 * and hand each item to WFDeviceManagementBottomSheetWorkoutProfileDataSourceView along with the
 * shared view model.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFGridView
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel

/**
 * The list content for a workout profile
 *
 * @param viewModel the view model
 */
@Composable
fun WFDeviceManagementBottomSheetWorkoutProfileView(
    modifier: Modifier = Modifier,
    viewModel: WFDeviceManagementBottomSheetViewModel
) {
    // collectAsState recomposes this view on each new emission, so the Crossfade below animates
    // every time the Bluetooth flag flips.
    val isBluetoothEnabled by viewModel.isBluetoothEnabled.collectAsState()

    // cross fade between bluetooth disabled and enabled
    Crossfade(
        targetState = isBluetoothEnabled,
        modifier = modifier.fillMaxWidth(),
        label = "",
    ) { it ->
        when (it) {
            // Bluetooth disabled, show disabled content
            false -> {
                // The border uses the theme divider width and colour with the theme corner radius,
                // framing the warning panel as one rounded card.
                Box(
                    modifier = Modifier.border(
                        BorderStroke(
                            WahooTheme.dimens.dividerSize,
                            color = WahooTheme.colors.dividerDivider
                        ),
                        RoundedCornerShape(WahooTheme.dimens.cornerRadius),
                    )
                ) { NoBluetoothContent() }
            }

            else -> {
                // The CDT grid is placed above the controls grid, and each collects its own flow
                // from the same view model.
                Column {
                    // Both grids get 3 columns in landscape and 2 otherwise, so their columns line
                    // up when they are stacked.
                    CdtGridContent(
                        model = viewModel,
                        columnCount = if (WahooTheme.deviceSettings.isLandscape) 3 else 2
                    )

                    ControlsGridContent(
                        model = viewModel,
                        columnCount = if (WahooTheme.deviceSettings.isLandscape) 3 else 2
                    )
                }
            }
        }
    }
}

@Composable
private fun CdtGridContent(
    modifier: Modifier = Modifier,
    model: WFDeviceManagementBottomSheetViewModel,
    columnCount: Int,
) {
    // The grid reads its item count and each indexed item from this one collected list, so every
    // index it is given falls within that list's size.
    val workoutProfileCdtDataSources by model.workoutProfileCdtDataSources.collectAsState()

    // WFGridView lays its rows out in a plain column, so the grid does not scroll itself.
    WFGridView(
        modifier = modifier,
        rowHorizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
        columnVerticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
        columns = columnCount,
        itemCount = workoutProfileCdtDataSources.size,
    ) { itemModifier, i ->
        WFDeviceManagementBottomSheetWorkoutProfileDataSourceView(
            itemModifier,
            model,
            workoutProfileCdtDataSources[i]
        )
    }
}

@Composable
private fun ControlsGridContent(
    modifier: Modifier = Modifier,
    model: WFDeviceManagementBottomSheetViewModel,
    columnCount: Int,
) {
    val workoutProfileControlDataSources by model.workoutProfileControlDataSources.collectAsState()

    // When the control list is empty, the header and its grid are hidden together, so a "Controls"
    // title never appears over an empty grid.
    WFAnimatedVisibility(
        visible = !workoutProfileControlDataSources.isEmpty(),
        modifier = modifier
    ) {
        Column {
            // Section header, styled in the secondary text colour, with padding that separates it
            // from the CDT grid above and its own grid below.
            WFText(
                text = stringResource(R.string.Controls),
                color = WahooTheme.colors.textSecondary,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeSm,
                modifier = Modifier.padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPaddingMd
                ),
            )

            WFGridView(
                rowHorizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
                columnVerticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
                columns = columnCount,
                itemCount = workoutProfileControlDataSources.size,
            ) { itemModifier, i ->
                WFDeviceManagementBottomSheetWorkoutProfileDataSourceView(
                    itemModifier,
                    model,
                    workoutProfileControlDataSources[i]
                )
            }
        }
    }
}

@Composable
internal fun NoBluetoothContent() {
    // The content is at least 250dp tall. Any extra height is split between the two equal-weight
    // spacers, so the icon and text block stays vertically centred.
    Column(
        modifier = Modifier.defaultMinSize(minHeight = 250.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Weight 1f takes half of the free height, matching the spacer at the bottom.
        Spacer(Modifier.weight(1f))

        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The warning icon is sized by the theme icon size and tinted with the theme warning
            // colour.
            Image(
                painter = painterResource(R.drawable.ic_warning_outline),
                contentDescription = stringResource(R.string.No_sensors_paired),
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain)
            )

            // A 2dp gap between the icon and the title.
            Spacer(Modifier.size(2.dp))

            WFText(
                text = stringResource(R.string.Please_turn_on_bluetooth_no_period),
                fontSize = WahooTheme.font.size.fontSizeLg,
            )

            // The secondary message is centred so that wrapped lines line up under the title.
            WFText(
                text = stringResource(R.string.Turn_on_Bluetooth_to_allow_sensors_to_be_connected),
                textAlign = TextAlign.Center,
                color = WahooTheme.colors.textSecondary,
            )
        }

        // This spacer balances the top spacer to keep the inner column centred.
        Spacer(Modifier.weight(1f))
    }
}
