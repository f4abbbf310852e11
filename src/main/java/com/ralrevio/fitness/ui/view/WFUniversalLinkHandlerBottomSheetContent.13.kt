package com.ralrevio.fitness.ui.view

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor

@Composable
private fun SensorSuggestionContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    devices: List<StdSensor>,
    onDismissModal: (modalWillDismiss: () -> Unit) -> Unit
) {
    // Read during composition because the click handler cannot read composition locals.
    val context = LocalContext.current

    // Throws if devices is empty, so callers must pass at least one sensor. There is no key on
    // remember, so the first device is chosen only on first composition and later list changes
    // keep the old selection.
    var selectedSensor by remember { mutableStateOf(devices.first()) }

    Column(
        modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        WFText(
            text = title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )

        WFText(
            text = description,
            modifier = Modifier.padding(
                vertical = WahooTheme.dimens.verticalPaddingMd,
            ),
            color = WahooTheme.colors.textSecondary,
            fontSize = WahooTheme.font.size.fontSizeSm,
            textAlign = TextAlign.Center
        )

        WFBottomSheetListSelectionContent(
            modifier = Modifier
                .animateContentSize()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            list = devices,
        ) { _, device ->
            DiscoveredDevice(
                sensor = device,
                selected = device.sensorId == selectedSensor.sensorId,
                onSelect = { selectedSensor = device }
            )
        }

        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPadding),
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Continue),
            onClick = {
                viewModel.selectSensorFromInput(context, selectedSensor, true)
            }
        )

        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Cancel),
            onClick = { onDismissModal {} }
        )
    }

}
