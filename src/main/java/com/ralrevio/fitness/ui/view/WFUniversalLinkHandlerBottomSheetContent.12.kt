package com.ralrevio.fitness.ui.view

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.ui.activity.WFQuickStartElemntActivity
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Bottom-sheet content for a quick-start link. Both buttons pass their action to onDismissModal as
 * a lambda rather than acting directly, so the caller decides when, or whether, that action runs
 * relative to closing the sheet.
 */
@Composable
private fun QuickStartContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    title: String,
    description: String,
    data: WFUniversalLinkDataQuickStart,
    onLaunchDeviceDetails: (StdSensor) -> Unit,
    onDismissModal: (() -> Unit) -> Unit,
) {
    // Context

    val context = LocalContext.current

    // Container

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        WahooTheme.colors.infoMain.copy(alpha = 0.18f),
                        WahooTheme.colors.infoMain.copy(alpha = 0.0f)
                    )
                )
            )
    ) {

        // Top App Bar

        TopAppBar(
            title = {},
            actions = {
                CompositionLocalProvider(
                    LocalRippleConfiguration provides RippleConfiguration(
                        color = WahooTheme.colors.primaryStatesSelected
                    )
                ) {
                    // Ripple colour is overridden only for the close button, which sits on a
                    // transparent app bar over the gradient.
                    WFButton(
                        icon = com.ralrevio.fitness.R.drawable.ic_close,
                        onClick = {
                            onDismissModal {
                                // Closing leads to device details: a previously connected device
                                // uses devStdSensor, otherwise pairedSensor. If the chosen sensor
                                // is null, nothing is launched and there is no fallback to the
                                // other one.
                                if (data.previouslyConnected) {
                                    data.deviceData.devStdSensor?.let {
                                        onLaunchDeviceDetails(it)
                                    }
                                }
                                else data.deviceData.pairedSensor?.let {
                                    onLaunchDeviceDetails(it)
                                }
                            }
                        },
                        style = WFButtonStyle.TRANSPARENT,
                    )
                }
            },
            colors = WFTopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
            )
        )

        // Content

        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // Treadmills use a dedicated welcome image. Every other product type takes its icon
            // from WFProductTypeResources, which may return 0.
            val id = when (data.sensor.productType) {
                ProductType.WAHOO_TREADMILL ->
                    com.ralrevio.fitness.R.drawable.image_welcome_to_kickr_run

                else -> WFProductTypeResources.getIconOneApp(
                    data.sensor.productType,
                    false
                )
            }

            // A resource id of 0 means no drawable exists for this product type. painterResource
            // cannot load id 0, so the image and its spacer are both skipped, and the title sits
            // directly under the app bar instead of below an empty gap.
            if (id != 0) {
                val painter = painterResource(id)

                // Fixed 290dp box. ContentScale.Fit keeps the aspect ratio, so non-square art is
                // letterboxed inside it.
                Image(
                    painter = painter,
                    contentDescription = WFProductTypeResources.getProductName(
                        context,
                        data.sensor.productType
                    ),
                    modifier = Modifier
                        .size(290.dp),
                    contentScale = ContentScale.Fit,
                )

                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
            }

            WFText(
                text = title,
                textAlign = TextAlign.Center,
                fontWeight = WahooTheme.font.weight.fontWeightsBold,
                fontSize = WahooTheme.font.size.fontSizeLg,
                lineHeight = WahooTheme.font.size.fontSizeBase * WahooTheme.font.lineHeight.lineHeightsProseMd
            )

            // An empty description is dropped entirely, including its top padding, so the gap
            // between the title and the button does not grow.
            if (description.isNotEmpty())
                WFText(
                    modifier = Modifier
                        .padding(
                            start = WahooTheme.dimens.horizontalPaddingMd,
                            top = WahooTheme.dimens.verticalPaddingMd,
                            end = WahooTheme.dimens.horizontalPaddingMd,
                            bottom = 0.dp
                        ),
                    text = description,
                    color = WahooTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                    lineHeight = WahooTheme.font.size.fontSizeSm * WahooTheme.font.lineHeight.lineHeightsProseSm,
                )

            // CornerSize(50) is a percentage, so each end is rounded by half the height, giving a
            // pill shape whatever the button height.
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingLg,
                    ),
                style = WFButtonStyle.INFO,
                shape = RoundedCornerShape(CornerSize(50)),
                text = data.continueText,
                onClick = {
                    onDismissModal {
                        // Each ELEMNT variant opens the ELEMNT activity with a resource id that
                        // selects its destination. The generic path derives the quick-start type
                        // from the sensor type and always asks the activity not to skip its launch
                        // step.
                        when (getQuickStartType(data)) {
                            WFQuickStartType.WFHOO_ELEMNT_QUICK_START -> {
                                quickStartElemntLauncher.launch(com.ralrevio.fitness.R.id.go_quick_start)
                            }

                            WFQuickStartType.WFHOO_ELEMNT_FEATURES -> {
                                quickStartElemntLauncher.launch(com.ralrevio.fitness.R.id.go_elemnt_features)
                            }

                            WFQuickStartType.WFHOO_QUICK_START -> {
                                quickStartLauncher.launch(
                                    WFQuickStartActivity.Companion.LaunchParams(
                                        skipLaunch = false,
                                        type = WFQuickStartTypes.getQuickStartType(data.sensor.sensorType)
                                    )
                                )
                            }
                        }
                    }
                },
            )
        }
    }
}
