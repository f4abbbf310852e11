package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFile
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

// Lays out the import-file sheet: an icon, the title and description, and the confirm
// and cancel buttons.
@Composable
private fun ImportFileContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    file: WFUniversalLinkDataRouteImportFile,
    onDismissModal: (() -> Unit) -> Unit
) {
    // Composition locals can only be read during composition, so the context is captured here for
    // the confirm button's click handler.
    val ctx = LocalContext.current
    val verticalPadding = WahooTheme.dimens.verticalPadding

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = verticalPadding,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The circle uses infoMain at 20% alpha behind an icon tinted with full infoMain.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.infoMain.copy(alpha = 0.20f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_sensor_gps),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(color = WahooTheme.colors.infoMain)
            )
        }
        WFText(
            text = title,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            style = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )
        // An empty description is skipped entirely, so its top padding doesn't leave a gap above
        // the buttons.
        if (description.isNotEmpty()) {
            WFText(
                text = description,
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                style = WahooTheme.font.size.fontSizeSm,
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center
            )
        }

        // CornerSize(50) is a percentage, so both buttons get fully rounded pill ends. This button
        // only starts the import; it does not dismiss the sheet itself.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = verticalPadding),
            text = stringResource(R.string.Yes),
            shape = RoundedCornerShape(CornerSize(50)),
            onClick = {
                model.importFile(ctx, file.file)
            }
        )
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            text = stringResource(R.string.Cancel),
            shape = RoundedCornerShape(CornerSize(50)),
            onClick = remember(onDismissModal) { { onDismissModal {} } }
        )
    }
}
