/*
 * Closes the sheet without a delete request and makes the given config the selected bike profile.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfilesViewModel

internal class ModalBottomSheetSelectProfileAction(
    private val onDismissRequest: (delete: Boolean) -> Unit,
    private val bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    private val cfg: CruxKickrBikeProfileCfg,
) : Function0<Unit> {

    override fun invoke() {
        // The dismissal runs first, so it still happens even if selectProfileCfg throws.
        onDismissRequest(false)
        bikeProfilesViewModel.selectProfileCfg(cfg)
    }
}
