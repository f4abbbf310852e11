/*
 * Shows the progress and result of a Wi-Fi firmware update for the view model's sensor, and
 * recomposes each time the view model's status flow emits. A crossfading status card comes first,
 * then a version line, then an optional failure detail. Below them, a bottom area shows exactly
 * one of three groups, chosen by status type: tips and a keep-unlocked note while work is pending,
 * a continue button after a good result, or a retry button after a failure. The retry button calls
 * startFwuCheck on the view model, which feeds new statuses back into this composable.
 */
package com.ralrevio.fitness.ui.fwu

import androidx.activity.ComponentActivity
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.isFwuWifiCarouselSupported
import com.ralrevio.fitness.viewmodel.WFFwuWifiViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor

/**
 * Hosts the whole update screen. The caller supplies the label and action of the button shown once
 * the product is up to date or the update has succeeded.
 */
@Composable
fun WFFwuWifiStatusProgressContent(
    modifier: Modifier = Modifier,
    viewModel: WFFwuWifiViewModel,
    continueText: String,
    onContinue: () -> Unit
) {
    // The activity is needed both to resolve the product's display name and to supply the
    // resources that the failure-result text is built from.
    val activity = LocalActivity.current
    // Each new status from the view model causes a recomposition, so all the visibility checks
    // below are re-evaluated against the latest value.
    val status by viewModel.status.collectAsState()

    // Called on every composition, whatever the status, before any of the layout is built.
    WFKeepScreenOn()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The lambda's status parameter shadows the outer one, so the card that is fading out
        // keeps drawing its own old state. animateContentSize smooths the height change when one
        // card is replaced by a card of a different size.
        Crossfade(
            modifier = Modifier.fillMaxWidth().animateContentSize(),
            targetState = status,
            label = ""
        ) { status ->

            when (status) {
                is WFFwuWifiViewModel.Status.UpToDate -> {
                    // The same formatted string is used for the visible text and for the
                    // accessibility description, with the product name filled in from its product
                    // type.
                    WFFwuStatusImageTextContent(
                        text = stringResource(
                            id = R.string.Your_product_is_up_to_date_android,
                            ProductTypeResources.getName(
                                activity,
                                viewModel.sensor.productType
                            )
                        ),
                        icon = R.drawable.ic_checkmark,
                        isLoading = false,
                        color = WahooTheme.colors.successMain,
                        contentDescription = stringResource(
                            id = R.string.Your_product_is_up_to_date_android,
                            ProductTypeResources.getName(
                                activity,
                                viewModel.sensor.productType
                            )
                        )
                    )
                }

                is WFFwuWifiViewModel.Status.Success -> {
                    // Success reuses the checkmark and success color of the up-to-date card, but
                    // its text names no product.
                    WFFwuStatusImageTextContent(
                        text = stringResource(id = R.string.Update_completed),
                        icon = R.drawable.ic_checkmark,
                        isLoading = false,
                        color = WahooTheme.colors.successMain,
                        contentDescription = stringResource(id = R.string.Update_completed)
                    )
                }

                is WFFwuWifiViewModel.Status.Failed -> {
                    // Failed and FailedToCheck share the close icon and error color and differ
                    // only in their text.
                    WFFwuStatusImageTextContent(
                        text = stringResource(id = R.string.Update_failed),
                        icon = R.drawable.ic_close,
                        isLoading = false,
                        color = WahooTheme.colors.errorMain,
                        contentDescription = stringResource(id = R.string.Update_failed)
                    )
                }

                is WFFwuWifiViewModel.Status.FailedToCheck -> {
                    WFFwuStatusImageTextContent(
                        text = stringResource(id = R.string.Failed_to_check_for_update),
                        icon = R.drawable.ic_close,
                        isLoading = false,
                        color = WahooTheme.colors.errorMain,
                        contentDescription = stringResource(id = R.string.Failed_to_check_for_update)
                    )
                }

                else -> {
                    // Catches every status not matched above, such as Checking, UpdateAvailable,
                    // Downloading and Installing. It shows a loading card with no icon and no
                    // content description.
                    WFFwuStatusImageTextContent(
                        text = stringResource(
                            id = R.string.Updating_your_elipsis_android,
                            ProductTypeResources.getName(
                                activity,
                                viewModel.sensor.productType
                            )
                        ),
                        isLoading = true,
                        color = WahooTheme.colors.infoMain
                    )
                }
            }
        }

        // Receives the outer, non-shadowed status, so the version line follows the latest value
        // rather than the crossfade's fading content.
        FirmwareVersionContent(
            model = viewModel,
            status = status
        )

        // The result detail shows only for Failed. FailedToCheck gets the card and the retry
        // button, but no detail line.
        WFAnimatedVisibility(
            status is WFFwuWifiViewModel.Status.Failed,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The failure result code stored in the status's event data is turned into readable
            // text using the activity's resources.
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = StdFirmwareUpgradeProcessor.getResultString(
                    status.eventData.result,
                    activity.resources
                )!!,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm,
                color = WahooTheme.colors.textSecondary,
            )
        }

        // Weight 1f gives this box all the height the column has left after the card and the
        // version line. Its three children overlap at the bottom center, and their conditions
        // never hold at the same time.
        Box(Modifier.weight(1f), contentAlignment = Alignment.BottomCenter) {

            // This covers the in-progress statuses: checking, update available, downloading and
            // installing.
            WFAnimatedVisibility(
                status is WFFwuWifiViewModel.Status.Checking
                        || status is WFFwuWifiViewModel.Status.UpdateAvailable
                        || status is WFFwuWifiViewModel.Status.Downloading
                        || status is WFFwuWifiViewModel.Status.Installing,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    // The carousel is shown only when the sensor supports it. Otherwise only the
                    // note below is drawn.
                    if (viewModel.sensor.isFwuWifiCarouselSupported()) {
                        WFFwuWifiTipsTricksCarouselContent(
                            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                            viewModel = viewModel
                        )
                    }
                    // Takes whatever height the column leaves, so the note sits after the carousel
                    // at the bottom of the area.
                    Spacer(modifier = Modifier.weight(1f))
                    // The line height is the small font size times the prose line-height factor.
                    WFText(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(
                            id = R.string.Firmware_update_keep_device_unlocked_description_v2_android,
                            ProductTypeResources.getName(activity, viewModel.sensor.productType)
                        ),
                        textAlign = TextAlign.Center,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSize2xs,
                        color = WahooTheme.colors.textSecondary,
                        lineHeight = WahooTheme.font.size.fontSize2xs * WahooTheme.font.lineHeight.lineHeightsProseSm
                    )
                }
            }

            // A good outcome offers the caller's continue action.
            WFAnimatedVisibility(
                (status is WFFwuWifiViewModel.Status.UpToDate || status is WFFwuWifiViewModel.Status.Success),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                WFButton(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(50),
                    text = continueText,
                    onClick = onContinue
                )
            }

            // Either failure offers a retry that restarts the check. The new statuses then flow
            // back through status and swap the content above.
            WFAnimatedVisibility(
                (status is WFFwuWifiViewModel.Status.Failed || status is WFFwuWifiViewModel.Status.FailedToCheck),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                WFButton(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(50),
                    text = stringResource(id = R.string.Try_again),
                    onClick = { viewModel.startFwuCheck() }
                )
            }
        }
    }
}

/**
 * Shows the firmware version as "v" plus the version, so a currentVersion of 2.1.0 reads "v2.1.0".
 * UpToDate and Success show the current version, while the other shown cases show the target
 * version.
 */
@Composable
private fun FirmwareVersionContent(
    modifier: Modifier = Modifier,
    model: WFFwuWifiViewModel,
    status: WFFwuWifiViewModel.Status
) {
    // For carousel-capable sensors, a version appears only after the outcome is known. It shows
    // for UpToDate or Success with a current version, and for Failed with a target version, so
    // in-progress statuses show none.
    if (model.sensor.isFwuWifiCarouselSupported()) {
        WFAnimatedVisibility(
            (((status is WFFwuWifiViewModel.Status.UpToDate
                    || status is WFFwuWifiViewModel.Status.Success)
                    && status.eventData.currentVersion != null)
                    || (status is WFFwuWifiViewModel.Status.Failed
                    && status.eventData.targetVersion != null)),
            modifier = modifier
        ) {
            // Given the visibility condition, the else branch is reached for a shown Failed
            // status, which displays its target version.
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = when (status) {
                    is WFFwuWifiViewModel.Status.UpToDate,
                    is WFFwuWifiViewModel.Status.Success -> {
                        "v${status.eventData.currentVersion}"
                    }

                    else -> {
                        "v${status.eventData.targetVersion}"
                    }
                },
                color = WahooTheme.colors.textSecondary
            )
        }
    } else {
        // Sensors without the carousel also see the target version during UpdateAvailable,
        // Downloading and Installing. The crossfade is keyed on a boolean, so it fades only when
        // that flag flips. A version change while the flag stays true updates the text in place.
        Crossfade(
            modifier = modifier,
            targetState = (((status is WFFwuWifiViewModel.Status.UpToDate
                    || status is WFFwuWifiViewModel.Status.Success)
                    && status.eventData.currentVersion != null)
                    || ((status is WFFwuWifiViewModel.Status.UpdateAvailable
                    || status is WFFwuWifiViewModel.Status.Downloading
                    || status is WFFwuWifiViewModel.Status.Installing
                    || status is WFFwuWifiViewModel.Status.Failed)
                    && status.eventData.targetVersion != null)),
            label = ""
        ) { updatingVersion ->
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = when {
                    // When the flag is false, an empty text is still drawn instead of removing the
                    // element.
                    updatingVersion -> when (status) {
                        is WFFwuWifiViewModel.Status.UpToDate,
                        is WFFwuWifiViewModel.Status.Success -> {
                            "v${status.eventData.currentVersion}"
                        }

                        else -> {
                            "v${status.eventData.targetVersion}"
                        }
                    }

                    else -> ""
                },
                color = WahooTheme.colors.textSecondary
            )
        }
    }
}
