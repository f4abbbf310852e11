package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.utils.WFSetUpGuideUtils
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper

/**
 * Device details card with a Configure row, a model-specific section and an optional Setup Guide
 * link.
 */
@Composable
private fun InfoContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    controller: NavHostController
) {
    // The activity is needed both to check Setup Guide support and to open it on click.
    val activity = LocalActivity.current

    // Scope used for the Setup Guide link
    val scope = rememberCoroutineScope()

    WFCard(
        modifier = modifier.fillMaxWidth().padding(
            top = WahooTheme.dimens.verticalPaddingXLg,
        )
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // A zero-radius shape and empty content padding make this button a full-width flat row
            // inside the card. Its content sets its own spacing.
            WFButton(
                content = {
                    configureButtonContent(model)
                },
                style = WFButtonStyle.FLAT,
                shape = RoundedCornerShape(0.dp),
                onClick = {
                    onConfigureClick(controller, model)
                }, contentPadding = PaddingValues(),
            )

            // The extra section shows only for a KICKR ROLLR or a KICKR 20, 22, 24 or Move. Any
            // other sensor keeps it hidden, and the change in visibility is animated.
            WFAnimatedVisibility(
                visible = (model.sensor.productType == ProductType.WAHOO_KICKR_ROLLR
                        || StdHardwareRevisionHelper.isKickr20(model.sensor)
                        || StdHardwareRevisionHelper.isKickr22(model.sensor)
                        || StdHardwareRevisionHelper.isKickr24(model.sensor)
                        || StdHardwareRevisionHelper.isKickrMove(model.sensor))
            ) {
                visibleContent(model, controller)
            }

            // Setup Guide link
            if (WFSetUpGuideUtils.isSetupGuideSupported(activity, model.sensor)) {
                // The divider is drawn only together with the Setup Guide link, so no stray
                // separator is left when the guide is unsupported.
                WFDivider()
                WFButton(
                    content = {
                        setupGuideLabel()
                    },
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    onClick = {
                        onSetupGuideClick(model, activity, scope, state)
                    }, contentPadding = PaddingValues(),
                )
            }
        }
    }
}
