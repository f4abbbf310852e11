/*
 * Lays out the climb section as a full-width column. A tappable remote-sensor row appears first
 * when climb sensor data exists, and it navigates through ClimbInfoNavigation. The wheelbase row
 * and the bike-type row follow, and each animates in only when climb is available, advanced fields
 * are on and that row has a value. Every input is a Compose State read during composition, so a
 * change to any of them recomposes the column, and isShowingWheelSizeModal is passed through
 * unchanged to the bike-type row.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController

import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.fitness.ui.view.WFRemoteDeviceView
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.fitness.viewmodel.data.sensor.WFRemoteSensorViewModelData
import com.ralrevio.support.kickr.StdKickrClimbBikeType

@Suppress("FunctionName")
@Composable
internal fun KickrClimbRemoteSensorContentColumnContent(
    climbRemoteSensor: State<WFRemoteSensorViewModelData?>,
    navController: NavHostController,
    viewModel: WFSensorViewModel,
    isClimbAvailable: State<Boolean>,
    showKickrAdvancedFields: State<Boolean>,
    wheelbaseString: State<String>,
    bikeType: State<StdKickrClimbBikeType?>,
    isShowingWheelSizeModal: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The value is read once into a local so the null check smart-casts it for the call below;
        // with no sensor data the row is left out entirely.
        val remoteSensor = climbRemoteSensor.value
        if (remoteSensor != null) {
            WFRemoteDeviceView(
                modifier = Modifier.fillMaxWidth(),
                remoteSensorData = remoteSensor,
                buttonStyle = WFButtonStyle.LIST_ITEM,
                shape = RoundedCornerShape(Dp(0f)),
                enabled = true,
                onClick = ClimbInfoNavigation(navController, viewModel)
            )
        }

        // For example, with climb available and advanced fields on but an empty wheelbase string,
        // the row stays hidden.
        WFAnimatedVisibility(visible = isClimbAvailable.value && showKickrAdvancedFields.value && wheelbaseString.value.isNotEmpty()) {
            KickrClimbWheelbaseContent(wheelbaseString = wheelbaseString, viewModel = viewModel)
        }

        WFAnimatedVisibility(visible = isClimbAvailable.value && showKickrAdvancedFields.value && bikeType.value != null) {
            // KickrClimbWheelTypeContent returns a function that takes the visibility block's
            // receiver, and it is invoked here with this.
            KickrClimbWheelTypeContent(
                bikeType = bikeType,
                isShowingWheelSizeModal = isShowingWheelSizeModal
            )(this)
        }
    }
}
