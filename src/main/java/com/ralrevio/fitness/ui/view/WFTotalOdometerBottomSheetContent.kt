/*
 * Builds a total odometer bottom sheet. It picks a description string from the runtime type of
 * diagnosticData and hands it, with the title, to WFTextDisplayBottomSheetContent. Because
 * diagnosticData is typed Any?, only these type checks decide the wording.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickr
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBike
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBikeShift
import com.ralrevio.fitness.R

@Composable
fun WFTotalOdometerBottomSheetContent(
    modifier: Modifier = Modifier,
    diagnosticData: Any?,
    onClose: () -> Unit,
) {
    val title = stringResource(R.string.history_Total_odometer)
    // Both Kickr bike and Kickr bike shift data get the bike wording. Kickr data and any other
    // value get the default wording. For example, passing null reaches the else branch and shows
    // kickr_lifetime_odometer_dist_desc.
    val rideDist =
        if (diagnosticData is CruxAdvancedTrainerDiagnosticDataKickr) {
            stringResource(R.string.kickr_lifetime_odometer_dist_desc)
        } else if (diagnosticData is CruxAdvancedTrainerDiagnosticDataKickrBike) {
            stringResource(R.string.kickr_lifetime_odometer_dist_desc_bike)
        } else if (diagnosticData is CruxAdvancedTrainerDiagnosticDataKickrBikeShift) {
            stringResource(R.string.kickr_lifetime_odometer_dist_desc_bike)
        } else {
            stringResource(R.string.kickr_lifetime_odometer_dist_desc)
        }
    // onClose is passed on unchanged, so closing is left to the caller.
    WFTextDisplayBottomSheetContent(
        modifier = modifier,
        title = title,
        text = rideDist,
        onClose = onClose,
    )
}
