package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFromMap
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

// Renders the import-route-from-map confirmation: an icon, a card with the route image,
// the title and description, and the Yes and Cancel buttons.
@Composable
private fun ImportRouteFromMapContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    data: WFUniversalLinkDataRouteImportFromMap,
    onDismissModal: (onDismissModal: () -> Unit) -> Unit,
) {
    // Read here, during composition, because the Yes click lambda runs outside composition and
    // cannot read LocalContext itself.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Badge background is infoMain at 20% alpha, while the icon inside is tinted with full
        // infoMain.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.infoMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_sensor_gps),
                contentDescription = title,
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeMed),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain),
            )
        }
        WFCard(
            modifier = Modifier.padding(
                top = WahooTheme.dimens.verticalPadding
            ),
            elevation = 0.dp,
        ) {
            // The route image loads asynchronously from data.url. The fixed 200dp height keeps the
            // card the same size before and after the image arrives, and Crop fills that box at
            // any aspect ratio.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(data.url)
                    .crossfade(true)
                    .build(),
                modifier = Modifier
                    .height(200.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Crop,
                contentDescription = title
            )
        }
        com.ralrevio.compose.ui.WFText(
            text = title,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )
        // An empty description is left out entirely, so no blank padded row appears under the
        // title.
        if (description.isNotEmpty()) {
            com.ralrevio.compose.ui.WFText(
                text = description,
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm
            )
        }
        // Yes only asks the view model to create a route from data.geoLocation; this button never
        // calls onDismissModal itself.
        com.ralrevio.compose.ui.WFButton(
            text = stringResource(R.string.Yes),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding
                ),
            shape = RoundedCornerShape(50),
            onClick = {
                viewModel.createRoute(context, data.geoLocation)
            },
        )
        // Cancel passes an empty callback, so nothing extra runs once the modal is dismissed.
        com.ralrevio.compose.ui.WFButton(
            text = stringResource(R.string.Cancel),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(50),
            onClick = {
                onDismissModal {}
            },
        )
    }
}
