/*
 * Turns a picker index into a rear gear count and stores it on the view model; front = false marks
 * the rear side.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class CassetteContentGearCount(private val viewModel: WFKickrBikeProfileViewModel) : (Int) -> Unit {
    override fun invoke(it: Int) {
        viewModel.setGearCfgCount(
            front = false,
            gearCount = when (it) {
                1 -> 10
                2 -> 11
                3 -> 12
                4 -> 13
                else -> 9
            }
        )
    }
}
