/*
 * Shows the tooth count of each front chainring (one, two or three rings) and opens a number
 * picker for the ring whose row is tapped. Each row reads its value with gearCfg.getCogToothCount
 * by ring index, and a chosen value goes to the view model through setGearCfgToothCount. Index 0
 * is always the little ring and the highest index the big ring. Each ring has its own remembered
 * open flag. A dialog is composed only while its flag is true, and both selecting and dismissing
 * clear it. Picker ranges are rebuilt from the other rings' current counts on every recomposition,
 * which keeps the rings strictly ordered by size.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFPickerDialog
import com.ralrevio.compose.ui.WFTitleTextFieldItem
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

@Suppress("IMPLICIT_CAST_TO_ANY")
@Composable
internal fun ChainringsPickerContent(
    gearCfg: CruxBikeGearCfg,
    viewModel: WFKickrBikeProfileViewModel,
    chainringCount: Int
) {

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each ring's picker is bounded by the neighbouring rings' tooth counts (10 until 70 overall)
        when (chainringCount) {
            // A single ring has no neighbours, so its picker offers the full range on its own.
            1 -> {
                // This flag is remembered inside the when branch. If chainringCount changes, the
                // branch leaves composition and the flag is forgotten, so the dialog starts closed
                // when the branch returns.
                var isTeethPickerOpen by remember { mutableStateOf(false) }
                WFTitleTextFieldItem(
                    title = stringResource(R.string.bike_settings_Number_of_teeth),
                    text = gearCfg.getCogToothCount(0).toString(),
                    onShowCustomPrompt = {
                        isTeethPickerOpen = true
                    }

                )
                // The dialog exists only while the flag is true. Clearing the flag in both
                // callbacks removes it on the next recomposition.
                if (isTeethPickerOpen) {
                    // setGearCfgToothCount takes the front flag, the ring index, then the value.
                    // Because `until` excludes its end, the choices here run from 10 to 69.
                    WFPickerDialog(
                        title = stringResource(R.string.bike_settings_Number_of_teeth),
                        value = gearCfg.getCogToothCount(0),
                        onValueSelected = { value ->
                            viewModel.setGearCfgToothCount(true, 0, value)
                            isTeethPickerOpen = false
                        },
                        items = (10 until 70).toList(),
                        onDismiss = {
                            isTeethPickerOpen = false
                        }
                    )
                }
            }
            // With two rings, index 1 is the big ring and index 0 the little ring. The big ring's
            // row is listed first.
            2 -> {

                var isTwoRingBigOpen by remember { mutableStateOf(false) }
                var isTwoRingLittleOpen by remember { mutableStateOf(false) }

                WFTitleTextFieldItem(
                    title = stringResource(R.string.bike_config_chainring_option_big_ring),
                    text = gearCfg.getCogToothCount(1).toString(),
                    onShowCustomPrompt = {
                        isTwoRingBigOpen = true
                    }

                )
                WFDivider()

                WFTitleTextFieldItem(
                    title = stringResource(R.string.bike_config_chainring_option_little_ring),
                    text = gearCfg.getCogToothCount(0).toString(),
                    onShowCustomPrompt = {
                        isTwoRingLittleOpen = true
                    }

                )
                // The big ring's choices start one above the little ring's count. A little ring of
                // 34 gives 35 to 69, so the big ring can never equal or fall below the little one.
                if (isTwoRingBigOpen) {
                    WFPickerDialog(
                        title = stringResource(R.string.bike_settings_Number_of_teeth),
                        value = gearCfg.getCogToothCount(1),
                        onValueSelected = { value ->
                            viewModel.setGearCfgToothCount(true, 1, value)
                            isTwoRingBigOpen = false
                        },
                        items = (gearCfg.getCogToothCount(0) + 1 until 70).toList(),
                        onDismiss = {
                            isTwoRingBigOpen = false
                        }
                    )
                }
                // The little ring's choices run from 10 to one below the big ring. A big ring of
                // 50 gives 10 to 49. If the big ring held 10 or fewer teeth, this list would be
                // empty.
                if (isTwoRingLittleOpen) {
                    WFPickerDialog(
                        title = stringResource(R.string.bike_settings_Number_of_teeth),
                        value = gearCfg.getCogToothCount(0),
                        onValueSelected = { value ->
                            viewModel.setGearCfgToothCount(true, 0, value)
                            isTwoRingLittleOpen = false
                        },
                        items = (10 until gearCfg.getCogToothCount(1)).toList(),
                        onDismiss = {
                            isTwoRingLittleOpen = false
                        }
                    )
                }
            }
            // With three rings, index 2 is big, index 1 is middle and index 0 is little. The rows
            // are listed from big to little, with a divider between each pair.
            3->{
                var isThreeRingBigOpen by remember { mutableStateOf(false) }
                var isThreeRingMiddleOpen by remember { mutableStateOf(false) }
                var isThreeRingLittleOpen by remember { mutableStateOf(false) }

                WFTitleTextFieldItem(
                    title = stringResource(R.string.bike_config_chainring_option_big_ring),
                    text = gearCfg.getCogToothCount(2).toString(),
                    onShowCustomPrompt = {
                        isThreeRingBigOpen = true
                    }
                )
                WFDivider()

                WFTitleTextFieldItem(
                    title = stringResource(R.string.bike_config_chainring_option_middle_ring),
                    text = gearCfg.getCogToothCount(1).toString(),
                    onShowCustomPrompt = {
                        isThreeRingMiddleOpen = true
                    }

                )
                WFDivider()

                WFTitleTextFieldItem(
                    title = stringResource(R.string.bike_config_chainring_option_little_ring),
                    text = gearCfg.getCogToothCount(0).toString(),
                    onShowCustomPrompt = {
                        isThreeRingLittleOpen = true
                    }

                )

                // The big ring is bounded only by the middle ring. A middle ring of 42 gives 43 to
                // 69.
                if (isThreeRingBigOpen) {
                    WFPickerDialog(
                        title = stringResource(R.string.bike_settings_Number_of_teeth),
                        value = gearCfg.getCogToothCount(2),
                        onValueSelected = { value ->
                            viewModel.setGearCfgToothCount(true, 2, value)
                            isThreeRingBigOpen = false
                        },
                        items = (gearCfg.getCogToothCount(1) + 1 until 70).toList(),
                        onDismiss = {
                            isThreeRingBigOpen = false
                        }
                    )
                }

                // The middle ring must lie strictly between its neighbours. Little 30 and big 50
                // give 31 to 49. Neighbours one tooth apart, such as 39 and 40, leave no choices.
                if (isThreeRingMiddleOpen) {
                    WFPickerDialog(
                        title = stringResource(R.string.bike_settings_Number_of_teeth),
                        value = gearCfg.getCogToothCount(1),
                        onValueSelected = { value ->
                            viewModel.setGearCfgToothCount(true, 1, value)
                            isThreeRingMiddleOpen = false
                        },
                        items = (gearCfg.getCogToothCount(0) + 1 until gearCfg.getCogToothCount(
                            2
                        )).toList(),
                        onDismiss = {
                            isThreeRingMiddleOpen = false
                        }
                    )
                }

                // The little ring is bounded above by the middle ring, not the big one. A middle
                // ring of 39 gives 10 to 38, which keeps index 0 below index 1.
                if (isThreeRingLittleOpen) {
                    WFPickerDialog(
                        title = stringResource(R.string.bike_settings_Number_of_teeth),
                        value = gearCfg.getCogToothCount(0),
                        onValueSelected = { value ->
                            viewModel.setGearCfgToothCount(true, 0, value)
                            isThreeRingLittleOpen = false
                        },
                        items = (10 until gearCfg.getCogToothCount(1)).toList(),
                        onDismiss = {
                            isThreeRingLittleOpen = false
                        }
                    )
                }

            }
        }
    }
}
