/*
 * Deletes a bike profile config through the view model, then clears the delete flag.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfilesViewModel

internal suspend fun deleteCfgProfile(
    bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    cfg: CruxKickrBikeProfileCfg,
    isShowingDelete: MutableState<Boolean>,
) {
    // The flag is cleared only after deleteProfile returns; if it throws, isShowingDelete stays
    // true.
    bikeProfilesViewModel.deleteProfile(cfg)
    isShowingDelete.value = false
}
