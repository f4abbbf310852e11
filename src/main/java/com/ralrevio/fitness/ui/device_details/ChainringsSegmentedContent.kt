/*
 * Draws the chainring part of the bike settings screen: a label, a segmented control offering 1, 2
 * or 3 rings, a divider, and a picker below. The selected segment is derived from
 * gearCfg.cogCount, not kept locally. Each segment is enabled or disabled through
 * ShiftingTypeSupportsCogCount with the current shiftingType, and a tap is handed to
 * ChainringCountSelected with the view model. The segment highlight therefore only moves once the
 * configuration passed back in carries the new count, and the picker below crossfades on that same
 * change.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.WFText
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

/* SEGMENTED CONTROL */
@Composable
fun ChainringsSegmentedContent(
    gearCfg: CruxBikeGearCfg,
    shiftingType: State<Int>,
    viewModel: WFKickrBikeProfileViewModel
) {
    // Top padding only, so the section sits directly under whatever precedes it, with the divider
    // spacing handled below.
    Column(
        modifier = Modifier
            .padding(top = WahooTheme.dimens.verticalPaddingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFText(
            modifier = Modifier
                .padding(start = WahooTheme.dimens.horizontalPadding, bottom = 4.dp),
            text = stringResource(id = R.string.bike_settings_Number_of_rings)
        )
        WFSegmentedControl(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    end = WahooTheme.dimens.horizontalPadding
                ),
            items = listOf("1", "2", "3"),
            selectedIndex = when (gearCfg.cogCount) {
                // Maps the ring count to a zero-based segment index, e.g. cogCount 2 gives index
                // 1, the "2" item; any count outside 1 to 3 gives -1, which is not an index of the
                // three-item list.
                1 -> 0
                2 -> 1
                3 -> 2
                else -> -1
            },
            unselectedColor = WahooTheme.colors.backgroundPaperElevation1,
            isItemEnabled = { ShiftingTypeSupportsCogCount(shiftingType, it) },
            onItemSelected = { ChainringCountSelected(viewModel, it) }
        )
        // Separates the segmented control from the divider; its height comes from the theme's
        // vertical padding.
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
        WFDivider()
        // Keyed on cogCount, so the crossfade runs only when the ring count changes;
        // animateContentSize lets the height change animate if the picker for the new count has a
        // different size.
        Crossfade(
            targetState = gearCfg.cogCount,
            modifier = Modifier.animateContentSize(),
            label = ""
        ) {
            // it is the count this crossfade frame is drawing, which for the outgoing frame can
            // differ from gearCfg.cogCount, while gearCfg itself is always the current one.
            ChainringsPickerContent(gearCfg, viewModel, it)
        }
    }
}
