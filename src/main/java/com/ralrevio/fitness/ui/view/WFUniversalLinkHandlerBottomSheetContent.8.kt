package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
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
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

/**
 * Shows one part of the bottom sheet's content
 * - Failed to fetch fw - [FailedToFetchFwContent]
 */

/**
 * Composable for the failed to fetch state
 * - Warning icon at the top shows that the state is an error
 * - Title and description to communicate to the user what happened
 * - We want to allow the user to retry so we offer "Re-try" button
 * - In case the user doesn't want to do anything else they can "Close" the bottom sheet
 */
@Composable
private fun FailedToFetchFwContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit
) {
    // LocalContext.current can only be read during composition, not inside the click lambdas, so
    // the context is captured here for the Retry handler to pass to model.retry.
    val context = LocalContext.current

    // Items stack from the top and are centred: the warning icon on a circle of errorMain at 20%
    // alpha, then the title, which is also the icon's contentDescription, then the description,
    // Retry and Close. Both buttons use CornerSize(50), which is 50 percent of their height, so
    // their ends are fully rounded. Close passes an empty lambda to onDismissModal, so no extra
    // action is handed over when the sheet is dismissed. Retry leaves the sheet open and only
    // calls model.retry.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Display a warning icon to indicate that there is something wrong
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.errorMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            // Display the icon
            Image(
                painter = painterResource(
                    R.drawable.ic_warning_outline
                ),
                contentDescription = title,
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(
                    WahooTheme.colors.errorMain
                )
            )
        }

        // Title
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
            fontSize = WahooTheme.font.size.fontSizeLg
        )

        // Description
        WFText(
            modifier = Modifier.padding(
                top = WahooTheme.dimens.verticalPaddingMd
            ),
            text = description,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm,
        )

        // Retry
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPaddingLg
                ),
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Retry)
        ) {
            // Re-try if the user decides to
            model.retry(context = context)
        }

        // Close
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPaddingMd
                ),
            buttonStyle = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Close),
        ) {
            // Close the bottom sheet if the user doesn't want to do anything
            onDismissModal { /* no-op */
            }
        }
    }
}
