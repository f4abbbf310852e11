/*
 * Draws the cassette section of a bike profile screen for use inside an animated visibility block,
 * and draws nothing while no cassette option is selected. With an option selected it shows a
 * divider and a flat, full-width row with the option's description. Tapping the row sets the
 * shared range-selection flag to true for other code to react to. A custom option also reveals an
 * animated grid with one item per cog, each item handed the view model and the gear config.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFGridView
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

/**
 * The selected option is read through State, so a change to it makes the content compose again.
 * The range-selection flag is MutableState because this class only writes it.
 */
internal class CassetteOptionVisibilityContent(
    private val selectedCassetteOption: State<WFKickrBikeProfileViewModel.CassetteOption?>,
    private val isShowingRangeSelection: MutableState<Boolean>,
    private val gearCfg: CruxBikeGearCfg,
    private val viewModel: WFKickrBikeProfileViewModel,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        selectedCassetteOption.value?.also {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                WFDivider()
                WFButton(
                    onClick = remember { { isShowingRangeSelection.value = true } },
                    contentPadding = PaddingValues(),
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),

                    ) {
                    // The with block lets description resolve to the selected option's own
                    // property.
                    with(it) {
                        WFIconTitleDetailItem(
                            title = stringResource(R.string.bike_settings_Cassette_Range),
                            detail = description,
                            showChevron = true
                        )
                    }
                }
                WFAnimatedVisibility(visible = it.isCustom) {
                    // The grid uses three columns in landscape and two otherwise.
                    WFGridView(
                        modifier = Modifier.padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            end = WahooTheme.dimens.horizontalPadding,
                            bottom = WahooTheme.dimens.verticalPadding
                        ),
                        itemCount = gearCfg.cogCount,
                        columnVerticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
                        rowHorizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
                        columns = if (WahooTheme.deviceSettings.isLandscape) 3 else 2
                    ) { itemModifier, index ->
                        CassetteCustomItemContent(itemModifier, viewModel, index, gearCfg)
                    }
                }

            }
        }
    }
}
