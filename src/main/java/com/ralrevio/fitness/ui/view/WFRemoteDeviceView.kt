/*
 * Shows a tappable card for one remote sensor through three chained overloads. The sensor-pair
 * overload gets or creates a keyed WFRemoteSensorViewModel and hands it to
 * WFViewModelLifecycleHandler. The view-model overload passes on its info data, and the data
 * overload collects that data's state and draws a full-width WFButton around WFBasicDeviceView.
 * Styling and callbacks go through each layer unchanged, and all three declare the same defaults,
 * so a default changed in one should be changed in all three.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.viewmodel.WFRemoteSensorViewModel
import com.ralrevio.fitness.viewmodel.data.sensor.WFRemoteSensorViewModelData
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Entry point for callers that hold only the sensor objects. The view-model factory lambda runs
 * only when the current ViewModelStoreOwner has no instance for this key yet. Later recompositions
 * get the stored instance back, even if the sensor objects passed in have changed but keep the
 * same name and remote-only id.
 */
@Composable
fun WFRemoteDeviceView(
    modifier: Modifier = Modifier,
    sensor: StdSensor,
    remoteSensor: StdRemoteSensor,
    buttonStyle: WFButtonStyle = WFButtonStyle.LIST_ITEM,
    border: BorderStroke = BorderStroke(0.dp, Color.Transparent),
    shape: RoundedCornerShape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    productIconSize: Dp = 64.dp,
    genericProductIconPadding: Dp = 12.dp,
    displayIndicator: Boolean = true,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    useNewIconSet: Boolean = true,
    on10xTap: (() -> Unit)? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // One view model per sensor / remote sensor pair
    val key = "WFRemoteDeviceView-${sensor.name}/${remoteSensor.remoteOnlySensorId}"
    val viewModel = viewModel<WFRemoteSensorViewModel>(key = key) {
        WFRemoteSensorViewModel(sensor, remoteSensor)
    }
    // Runs on every composition with a one-element list, after the view model has been obtained
    // and before anything is drawn.
    WFViewModelLifecycleHandler(viewModels = listOf(viewModel))

    WFRemoteDeviceView(
        modifier = modifier,
        viewModel = viewModel,
        buttonStyle = buttonStyle,
        border = border,
        shape = shape,
        productIconSize = productIconSize,
        genericProductIconPadding = genericProductIconPadding,
        displayIndicator = displayIndicator,
        elevation = elevation,
        useNewIconSet = useNewIconSet,
        on10xTap = on10xTap,
        enabled = enabled,
        onClick = onClick,
    )
}

/**
 * For callers that already own a view model. This overload never calls
 * WFViewModelLifecycleHandler, so that is left to whoever created the view model. It reads
 * viewModel.info on each composition and passes it on.
 */
@Composable
fun WFRemoteDeviceView(
    modifier: Modifier = Modifier,
    viewModel: WFRemoteSensorViewModel,
    buttonStyle: WFButtonStyle = WFButtonStyle.LIST_ITEM,
    border: BorderStroke = BorderStroke(0.dp, Color.Transparent),
    shape: RoundedCornerShape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    productIconSize: Dp = 64.dp,
    genericProductIconPadding: Dp = 12.dp,
    displayIndicator: Boolean = true,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    useNewIconSet: Boolean = true,
    on10xTap: (() -> Unit)? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    WFRemoteDeviceView(
        modifier = modifier,
        remoteSensorData = viewModel.info,
        buttonStyle = buttonStyle,
        border = border,
        shape = shape,
        productIconSize = productIconSize,
        genericProductIconPadding = genericProductIconPadding,
        displayIndicator = displayIndicator,
        elevation = elevation,
        useNewIconSet = useNewIconSet,
        on10xTap = on10xTap,
        enabled = enabled,
        onClick = onClick,
    )
}

/**
 * Lowest layer, which can be driven directly by a WFRemoteSensorViewModelData, for example in
 * previews. Each collectAsState below stays subscribed while this composable is in composition,
 * and an emission from any of the five flows recomposes the card.
 */
@Composable
fun WFRemoteDeviceView(
    modifier: Modifier = Modifier,
    remoteSensorData: WFRemoteSensorViewModelData,
    buttonStyle: WFButtonStyle = WFButtonStyle.LIST_ITEM,
    border: BorderStroke = BorderStroke(0.dp, Color.Transparent),
    shape: RoundedCornerShape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    productIconSize: Dp = 64.dp,
    genericProductIconPadding: Dp = 12.dp,
    displayIndicator: Boolean = true,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    useNewIconSet: Boolean = true,
    on10xTap: (() -> Unit)? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val displayName by remoteSensorData.displayName.collectAsState()
    val isMultiSensor by remoteSensorData.isMultiSensor.collectAsState()
    val isFirmwareUpgradeRequired by remoteSensorData.isFirmwareUpgradeRequired.collectAsState()
    val statusText by remoteSensorData.statusText.collectAsState()
    val rssi by remoteSensorData.rssi.collectAsState()

    // The border is drawn with the same shape as the button so the corners line up. The default
    // 0.dp transparent stroke draws nothing. An empty PaddingValues removes the button's own inner
    // padding, so WFBasicDeviceView alone controls spacing.
    WFButton(
        modifier = modifier.fillMaxWidth().border(border, shape),
        style = buttonStyle,
        shape = shape,
        enabled = enabled,
        elevation = elevation,
        contentPadding = PaddingValues(),
        onClick = onClick,
    ) {
        // A remote device is reached through its parent, not over TNP, so its signal strength is
        // shown. The updating state comes only from the firmware-upgrade flag.
        WFBasicDeviceView(
            productType = remoteSensorData.remoteSensor.productType,
            useNewIconSet = useNewIconSet,
            productIconSize = productIconSize,
            genericProductIconPadding = genericProductIconPadding,
            displayName = displayName,
            isMultiSensor = isMultiSensor,
            isTnpConnection = false,
            isFirmwareUpgradeRequired = isFirmwareUpgradeRequired,
            statusText = statusText,
            rssi = rssi,
            displayIndicator = displayIndicator,
            on10xTap = on10xTap,
        )
    }
}
