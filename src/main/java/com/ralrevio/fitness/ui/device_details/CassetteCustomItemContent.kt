/*
 * Shows one cog of a custom cassette as a titled field. Tapping it opens a picker whose range
 * keeps the tooth counts strictly decreasing from one cog to the next. The picked value goes to
 * setGearCfgToothCount with false as its first argument, and the shown count is read from gearCfg
 * on every recomposition.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFPickerDialog
import com.ralrevio.compose.ui.WFTitleTextFieldItem
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

/**
 * One cell of the custom cassette grid: the cog's tooth count, edited through a picker. Cogs run
 * from the largest down, so a cog stays between its neighbours (10 to 70 at the ends).
 */
@Composable
internal fun CassetteCustomItemContent(
    modifier: Modifier,
    viewModel: WFKickrBikeProfileViewModel,
    index: Int,
    gearCfg: CruxBikeGearCfg,
) {
    // Picker visibility is local to this cell and survives recomposition; picking a value or
    // dismissing the picker closes it.
    var isTeethPickerOpen by remember { mutableStateOf(false) }
    val teeth = gearCfg.getCogToothCount(index)
    // The title is the cog's position counted from 1, so index 0 is shown as 1.
    WFTitleTextFieldItem(
        modifier = modifier,
        title = "${index + 1}",
        text = teeth.toString(),
        onShowCustomPrompt = { isTeethPickerOpen = true },
    )
    if (isTeethPickerOpen) {
        // The last cog has a floor of 10; any other cog must have more teeth than the cog after
        // it, so a following cog of 14 gives a minimum of 15.
        val minTeeth = if (index == gearCfg.cogCount - 1) 10 else gearCfg.getCogToothCount(index + 1) + 1
        // The first cog has a ceiling of 70; any other cog gets one less than the cog before it,
        // so 28 gives 27. If the neighbours leave no room, minTeeth exceeds maxTeeth and the
        // picker gets an empty list.
        val maxTeeth = if (index == 0) 70 else gearCfg.getCogToothCount(index - 1) - 1
        WFPickerDialog(
            title = stringResource(R.string.bike_settings_Number_of_teeth),
            value = teeth,
            onValueSelected = { value ->
                isTeethPickerOpen = false
                viewModel.setGearCfgToothCount(false, index, value)
            },
            items = (minTeeth..maxTeeth).toList(),
            onDismiss = { isTeethPickerOpen = false }
        )
    }
}
