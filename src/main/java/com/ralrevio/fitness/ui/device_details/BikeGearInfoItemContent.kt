/*
 * Renders a full-width gear selection row for the KICKR bike, with an icon, a title and a detail
 * text built from the current front and rear gear strings held in two observed states.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R

internal class BikeGearInfoItemContent(
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val kickrBikeCurrentFrontGearInfo: State<String?>,
    private val kickrBikeCurrentRearGearInfo: State<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading both states here subscribes this composition to them, so the row recomposes
        // whenever either gear changes.
        val frontGearInfo = kickrBikeCurrentFrontGearInfo.value
        val rearGearInfo = kickrBikeCurrentRearGearInfo.value
        // The front string fills the first argument of the overall-gear format and the rear string
        // fills the second; for example, front "2" and rear "11" are passed in that order.
        WFIconTitleDetailItem(
            modifier = Modifier.fillMaxWidth(),
            icon = R.drawable.ic_gear_display,
            title = stringResource(R.string.Gear_selection),
            // Shows a loading text until both front and rear gear info are known
            detail = if (frontGearInfo != null && rearGearInfo != null)
                stringResource(
                    id = R.string.kickr_bike_current_gear_overall,
                    frontGearInfo,
                    rearGearInfo
                )
            else
                stringResource(R.string.Loading_ellipsis)
        )
    }
}
