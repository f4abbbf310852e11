/*
 * Maps a chainring segment index to a count (1 gives 2, 2 gives 3, any other index gives 1) and
 * sends it with the flag set to true.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal fun ChainringCountSelected(
    viewModel: WFKickrBikeProfileViewModel,
    index: Int
) {
    viewModel.setGearCfgCount((true),
        when (index) {
            1 -> 2
            2 -> 3
            else -> 1
        })

}
