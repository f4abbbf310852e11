/*
 * Renders the body of the firmware update screen from the flows of a WFFwuViewModel, and
 * recomposes whenever any collected flow emits. Within a top-aligned column it shows a status
 * graphic for some statuses and a crossfaded status line chosen by status and product type. Below
 * those come an optional version label and a hint to turn off the proxy while searching. A
 * bottom-aligned area shows either a keep-unlocked notice, release notes with an install button, a
 * continue button, or a retry-and-continue panel for failures. The caller supplies the continue
 * label and its callback, which are used on both success and failure.
 */
package com.ralrevio.fitness.ui.fwu

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFFwuViewModel
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.Downloading
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.Failed
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.Installing
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.PairingToSensor
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.PreparingToUpdate
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.Ready
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.SearchingForSensors
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.Success
import com.ralrevio.fitness.viewmodel.WFFwuViewModel.Status.Verifying
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensorProfileManager

/**
 * Top-level screen content; each status of WFFwuViewModel picks what is shown, and the Ready,
 * Success and Failed statuses expose actions that call back into the view model or into
 * onContinue.
 */
@Composable
fun WFFwuStatusProgressContent(
    modifier: Modifier = Modifier,
    viewModel: WFFwuViewModel,
    continueText: String,
    onContinue: () -> Unit
) {

    // The context is read once here because the product-name lookups below need a Context and are
    // called inside composable lambdas.
    val context = LocalContext.current

    // Each collectAsState subscribes to a view model flow for as long as this composable is in the
    // composition, and a new emission from any of them recomposes the whole function.
    val status by viewModel.status.collectAsState()
    val comments by viewModel.comments.collectAsState()
    val pt by viewModel.fwuProductType.collectAsState()
    val recommendedVersion by viewModel.recommendedFirmwareVersion.collectAsState()
    val notifyTurnOff by viewModel.notifyProxyTurnOff.collectAsState()
    val numActiveUpdates by viewModel.numberOfActiveUpdates.collectAsState()
    val seenFwuVerify by viewModel.seenFwuVerify.collectAsState()

    // An explicit firmwareVersion wins, and the recommended version is used only when it is null;
    // when both are null the version label below is skipped.
    val version = viewModel.firmwareVersion ?: recommendedVersion

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // StatusContent draws its own visual only for Ready, Installing, Verifying, Success and
        // Failed, so the searching, pairing, downloading and preparing states show text alone.
        StatusContent(model = viewModel, status = status)

        // The lambda's status parameter shadows the outer one, so the outgoing and incoming texts
        // each match the state they belong to during the fade; animateContentSize smooths the
        // height change between short and long messages.
        Crossfade(
            modifier = Modifier
                .fillMaxWidth()
                .animateContentSize(),
            targetState = status, label = ""
        ) { status ->

            val textModifier = Modifier.fillMaxWidth()
            when (status) {
                is SearchingForSensors -> {
                    // Singular wording is used only when exactly one update is active; 0, 2 or
                    // more updates all pick the plural string.
                    val stringId = when (numActiveUpdates) {
                        1 -> R.string.Remote_FWU_Searching_for_sensor
                        else -> R.string.Remote_FWU_Searching_for_sensors
                    }
                    WFFwuStatusTextContent(textModifier, stringResource(stringId))
                }

                is PairingToSensor -> {
                    // The already-paired check comes first, so a paired sensor shows "preparing"
                    // even if it is a right pedal after a verify has been seen.
                    if (StdSensorProfileManager.get()
                            .isPairedToAny(status.sensorId)
                    ) {
                        val stringId = R.string.Remote_FWU_Preparing_to_update
                        WFFwuStatusTextContent(textModifier, stringResource(stringId))
                    } else if (status.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT && seenFwuVerify) {
                        val stringId = R.string.settings_updating_elipsis
                        WFFwuStatusTextContent(textModifier, stringResource(stringId))
                    } else {
                        WFFwuStatusTextContent(
                            textModifier, stringResource(
                                R.string.Remote_FWU_Pairing_remote_to_Uber,
                                WFProductTypeResources.getProductName(context, status.productType)
                            )
                        )
                    }
                }

                is Downloading -> {
                    val stringId = R.string.settings_downloading_elipsis
                    WFFwuStatusTextContent(textModifier, stringResource(stringId))
                }

                is PreparingToUpdate -> {
                    // This applies the same right-pedal rule as in pairing, so once a verify has
                    // been seen the right pedal's preparation reads as part of one ongoing update.
                    if (status.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT && seenFwuVerify) {
                        val stringId = R.string.settings_updating_elipsis
                        WFFwuStatusTextContent(textModifier, stringResource(stringId))
                    } else {
                        WFFwuStatusTextContent(textModifier, stringResource(R.string.Remote_FWU_Preparing_to_update))
                    }
                }

                is Installing -> {
                    // The product name here comes from the collected fwuProductType flow, not from
                    // the status object.
                    WFFwuStatusTextContent(
                        textModifier,
                        stringResource(
                            R.string.Updating_your_elipsis_android,
                            ProductTypeResources.getName(context, pt)
                        )
                    )
                }

                is Verifying -> {
                    // While the left pedal verifies and another update is still active (for
                    // example numActiveUpdates is 2), the generic updating text is shown instead
                    // of "verifying".
                    if (status.productType == ProductType.WAHOO_POWER_PEDALS_LEFT && numActiveUpdates > 1) {
                        val stringId = R.string.settings_updating_elipsis
                        WFFwuStatusTextContent(textModifier, stringResource(stringId))
                    } else {
                        WFFwuStatusTextContent(textModifier, stringResource(R.string.Remote_FWU_Verifying))
                    }
                }

                is Success -> {
                    WFFwuStatusTextContent(textModifier, stringResource(R.string.Update_completed))
                }

                is Failed -> {
                    WFFwuStatusTextContent(textModifier, stringResource(R.string.Update_failed))
                }

                else -> {
                    // This branch covers Ready and any other status not matched above.
                    WFFwuStatusTextContent(textModifier, stringResource(R.string.Update_available))
                }
            }
        }

        // Version
        version?.let {
            // The version is prefixed with "v", so 1.2.3 is shown as v1.2.3.
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = "v$it",
                color = WahooTheme.colors.textSecondary,
            )
        }

        // This shows only while searching and only when the view model asks for the proxy to be
        // turned off; the product named comes from viewModel.sensor, not from the update's product
        // type.
        WFAnimatedVisibility(
            visible = status is SearchingForSensors && notifyTurnOff
        ) {
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = stringResource(
                    R.string.Remote_FWU_Please_turn_off_proxy,
                    WFProductTypeResources.getProductName(context, viewModel.sensor.productType)
                ),
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center
            )
        }

        // weight(1f) gives this Box the remaining height of the outer column, and BottomCenter
        // pins the stacked overlays below to the bottom of the screen.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.BottomCenter
        ) {

            // The notice is visible for every in-progress status, such as searching, pairing,
            // downloading, preparing, installing and verifying, and is hidden once the update is
            // ready, succeeded or failed.
            WFAnimatedVisibility(
                visible =
                status !is Ready &&
                        status !is Success &&
                        status !is Failed,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The line height is the small font size multiplied by the prose line-height
                // factor.
                val fontSize = WahooTheme.font.size.fontSize2xs
                WFText(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(
                        R.string.Firmware_update_keep_device_unlocked_description_v2_android,
                        ProductTypeResources.getName(context, pt)
                    ),
                    color = WahooTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = fontSize,
                    lineHeight = fontSize * WahooTheme.font.lineHeight.lineHeightsProseSm
                )
            }

            // The release-notes column appears both before installing (Ready) and after success;
            // in Success it sits in the same Box as the continue button shown by the next block.
            WFAnimatedVisibility(
                visible = status is Ready || status is Success,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Comments
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(
                                top = WahooTheme.dimens.verticalPaddingLg,
                                bottom = WahooTheme.dimens.verticalPadding
                            )
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // With an empty comments string the scrollable column stays blank, with no
                        // heading.
                        if (comments.isNotEmpty()) {
                            WFText(
                                modifier = Modifier.padding(bottom = WahooTheme.dimens.verticalPadding),
                                text = stringResource(R.string.Release_notes),
                            )

                            // Long release notes scroll inside the parent column, which takes the
                            // free height through weight(1f) and verticalScroll.
                            WFText(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .padding(start = WahooTheme.dimens.horizontalPadding),
                                text = comments,
                                color = WahooTheme.colors.textSecondary,
                                fontSize = WahooTheme.font.size.fontSizeSm,
                            )
                        }
                    }

                    // The install button appears only in Ready; in Success the panel keeps the
                    // notes but drops this button.
                    if (status is Ready) {
                        // The onClick handler is built from the view model by
                        // ProgressStartFwuAction.
                        WFButton(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(50),
                            text = stringResource(R.string.Install_update),
                            onClick = ProgressStartFwuAction(viewModel)
                        )
                    }
                }
            }

            // Success shows the caller's continue action, labelled with continueText.
            WFAnimatedVisibility(
                visible = status is Success,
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

            // The failure panel fills the Box with the product image at the top and the retry and
            // continue buttons pushed to the bottom.
            WFAnimatedVisibility(
                visible = status is Failed,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {

                    // Animation
                    Crossfade(targetState = status, label = "") { status ->
                        when (status) {
                            is Failed -> {
                                // The image is drawn for the product type carried by the Failed
                                // status, always as a single sensor.
                                WFFwuProductImageContent(
                                    productType = status.productType,
                                    isMultiSensor = false
                                )
                            }
                            else -> {
                                // This empty Box is what gets drawn when status changes away from
                                // Failed while the panel is still fading out.
                                Box {}
                            }
                        }
                    }

                    // The spacer takes all free height so both buttons sit at the bottom of the
                    // panel.
                    Spacer(modifier = Modifier.weight(1f))

                    // Retry Update
                    WFButton(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(50),
                        text = stringResource(R.string.Onboarding_Retry_update),
                        onClick = FailedStartFwuAction(viewModel)
                    )

                    // Continue
                    WFButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = WahooTheme.dimens.verticalPaddingMd),
                        shape = RoundedCornerShape(CornerSize(50)),
                        style = WFButtonStyle.SECONDARY,
                        text = continueText,
                        onClick = onContinue
                    )
                }
            }
        }
    }
}

// region Status

@Composable
private fun StatusContent(
    modifier: Modifier = Modifier,
    model: WFFwuViewModel,
    status: WFFwuViewModel.Status
) {
    // The State holder itself is kept rather than its value, and it is passed unchanged into
    // StatusContentInner.
    val progress = model.progress.collectAsState()

    // These five statuses are the only ones with a status visual; the others collapse it through
    // the animated visibility.
    WFAnimatedVisibility(
        modifier = modifier,
        visible =
        status is Ready ||
                status is Installing ||
                status is Verifying ||
                status is Success ||
                status is Failed
    ) {
        // StatusContentInner(progress) yields a composable function that is then invoked with the
        // crossfaded status, so each side of the fade renders its own state.
        Crossfade(
            targetState = status, label = ""
        ) { status ->
            StatusContentInner(progress)(status)
        }
    }
}

// endregion
