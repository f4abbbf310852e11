package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.rememberCoroutineScope
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.fitness.BuildConfig
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFPaceDisplaySelectionBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.launch

@Composable
internal fun WFDeviceDetailsConfigureView(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val sensorInfo = model.info.state.collectAsState()

    // 获取对应布局
    val layout = remember {
        SensorView.instance.getComposableCache(
            model.type,
            WFSensorLayoutPage.CONFIGURE
        )
    }
    // A type with no cached configure layout renders nothing here.
    layout?.Content(modifier = modifier)

    if (sensorInfo.value.type == SensorType.POWRLINK_ZONE_M) {
        // The dual/single pedal card appears only in debug builds, and only for POWRLINK_ZONE_M
        // sensors.
        if (BuildConfig.DEBUG) {
            PowrlinkAdvancedContent(
                modifier = modifier,
                model = model
            )
        }
    }
}
