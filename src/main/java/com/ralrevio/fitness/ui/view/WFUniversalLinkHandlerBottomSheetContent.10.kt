package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor

// Bottom sheet content asking the user to update a device's firmware. It lays out the
// device icon, the title and description, and the update and cancel buttons.
@Composable
private fun PerformFwuContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    device: StdSensor,
    onDismissModal: (() -> Unit) -> Unit
) {
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A device counts as fitness equipment when it reports at least one remote-only sensor,
        // and that flag picks which icon is shown.
        val isFitnessEquipment = device.getRemoteOnlySensors(true).isNotEmpty()
        // The device's display name is used as the icon's content description, so screen readers
        // announce which device needs the update.
        Image(
            painter = painterResource(id = WFProductTypeResources.getIconOneApp(device, isFitnessEquipment)),
            contentDescription = device.displayName,
            modifier = Modifier.size(150.dp),
            colorFilter =
            if (WFProductTypeResources.getIconOneAppIsGeneric(device)) {
                // Only generic icons are tinted with the secondary text colour, so they match the
                // theme.
                ColorFilter.tint(WahooTheme.colors.textSecondary)
            } else {
                // A null filter leaves device-specific artwork in its own colours.
                null
            },
        )
        WFText(
            Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
        )
        WFText(
            Modifier
                .padding(
                    top = WahooTheme.dimens.verticalPaddingMd,
                ),
            description,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm,
            color = WahooTheme.colors.textSecondary,
        )
        // RoundedCornerShape(50) is 50 percent of the height, which gives a pill-shaped button.
        WFButton(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingLg,
                    ),
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Update_now),
            onClick = { model.onOpenFwu(model, device) }
        )
        // Cancel hands an empty callback to onDismissModal, so nothing runs after the sheet
        // closes. The secondary style sets it apart from the update action above.
        WFButton(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingMd,
                    ),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Cancel),
            onClick = { onDismissModal { } }
        )
    }
}
