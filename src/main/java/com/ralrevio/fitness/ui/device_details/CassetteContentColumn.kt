/*
 * Lays out the cassette settings as a label, a five-segment cog count picker and an animated area
 * that appears only while a cassette option is selected. The highlighted segment is computed from
 * gearCfg.cogCount on each composition, not kept as local state. Picking a segment sends the new
 * count to the view model.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.WFText
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

/**
 * Renders the cassette settings.
 *
 * Shows a cog count selector and the [CassetteOptionVisibilityContent] expand/collapse area.
 */
@Composable
internal fun CassetteContentColumn(
    gearCfg: CruxBikeGearCfg,
    viewModel: WFKickrBikeProfileViewModel,
    selectedCassetteOption: State<WFKickrBikeProfileViewModel.CassetteOption?>,
    isShowingRangeSelection: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .padding(top = WahooTheme.dimens.verticalPaddingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFText(
            modifier = Modifier
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    bottom = 4.dp
                ),
            text = stringResource(R.string.bike_settings_Number_of_cogs)
        )
        WFSegmentedControl(
            modifier = Modifier.fillMaxWidth().padding(
                start = WahooTheme.dimens.horizontalPadding,
                end = WahooTheme.dimens.horizontalPadding
            ),
            items = listOf("9", "10", "11", "12", "13"),
            selectedIndex = when (gearCfg.cogCount) {
                9 -> 0
                10 -> 1
                11 -> 2
                12 -> 3
                13 -> 4
                else -> -1
            },
            unselectedColor = WahooTheme.colors.backgroundPaperElevation1,
            onItemSelected = { viewModel.setGearCfgCount(false, it + 9) }
        )
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

        // Both states are passed on as they are, so the nested content can read the selected
        // option and change the range selection flag.
        WFAnimatedVisibility(visible = selectedCassetteOption.value != null) {
            CassetteOptionVisibilityContent(
                selectedCassetteOption,
                isShowingRangeSelection,
                gearCfg,
                viewModel
            ).run { invoke() }
        }
    }
}
