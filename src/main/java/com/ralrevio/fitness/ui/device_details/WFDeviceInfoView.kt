/*
 * Shows the information screen for one sensor. It looks up the sensor by id, or takes it directly,
 * and keeps it requested under TAG while the screen is in composition. It binds a per-sensor
 * WFSensorViewModel and a network reachability view model, then lays out a scaffold whose
 * scrolling column holds three cards: basic info, an optional power pedal section, and
 * registration status. Each card collects state flows from the view model's info and powrlink
 * members, so a row recomposes when its value arrives. For left power pedals, the firmware and
 * serial rows leave the basic card and reappear under a "Left pedal" heading once the right pedal
 * is known.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTitleItem
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * The WFDeviceInfoView provides the UI to display sensor information
 *
 * @param modifier Compose [Modifier] modifier.
 * @param navController - [NavHostController] controller to manage navigation between different
 * compose destinations.
 * @param isActive If the view is in active state.
 * @param isTabBarVisible If the tab bar is visible below the view.
 * @param sensorId Id of the sensor.
 */
@Composable
fun WFDeviceInfoView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int
) {
    // When getSensor finds nothing for the id, nothing is composed, so the screen stays blank
    // instead of failing.
    StdSensorManager.get().getSensor(sensorId)?.let {
        WFDeviceInfoView(modifier, navController, isActive, isTabBarVisible, it)
    }
}

/**
 * The WFDeviceInfoView provides the UI to display sensor information
 *
 * @param modifier Compose [Modifier] modifier.
 * @param navController - [NavHostController] controller to manage navigation between different
 * compose destinations.
 * @param isActive If the view is in active state.
 * @param isTabBarVisible If the tab bar is visible below the view.
 * @param sensor Sensor.
 */
@Composable
fun WFDeviceInfoView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor
) {
    // Context and scaffoldState are taken from this composition because the reachability handler
    // below needs both to show its snackbar on this screen's host.
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    val scrollState = rememberScrollState()
    // The key combines TAG with sensor.name, so each sensor name gets its own view model in the
    // store owner. The initializer runs only when no instance exists under that key. Two sensors
    // with the same name would resolve to one instance.
    val viewModel = viewModel<WFSensorViewModel>(
        key = "$TAG-${sensor.name}",
        factory = viewModelFactory {
            initializer {
                WFSensorViewModel(sensor)
            }
        }
    )
    // This view model has no key, so one instance is kept per store owner, also when the activity
    // is recreated. Its factory runs only once, so the callback is set again in every composition,
    // with this composition's context and scaffoldState.
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(
                    context = context,
                    onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(
                        context,
                        scaffoldState
                    )
                )
            }
        }
    )
    networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState)
    WFViewModelLifecycleHandler(viewModels = listOf(viewModel, networkReachabilityViewModel))
    // Keyed on Unit, the effect starts once when the view enters composition and disposes when it
    // leaves. Request and release both use TAG, so the release matches the earlier request.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        onDispose {
            sensor.release(TAG)
        }
    }

    // The system bar colours are only taken over while this view is active. An inactive instance
    // leaves the bars as its host set them.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault
        )
    }

    // The same scrollState drives the top bar and the content column. This lets the bar react to
    // how far the content has scrolled.
    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(model = viewModel, state = scrollState, controller = navController) },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) {
        // padding(it) applies the scaffold's inner padding before verticalScroll, which keeps the
        // top bar from covering the first card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(it)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BasicInfoContent(
                modifier = Modifier.fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = WahooTheme.deviceSettings.screenWidthDp)
                    .padding(top = WahooTheme.dimens.verticalPadding),
                model = viewModel
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))

            // The pedal section is composed only for left power pedals. Inside it, a second check
            // on rightPedal decides whether anything is actually shown.
            if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                PowrlinkContent(
                    modifier = Modifier.fillMaxWidth()
                        .applyHorizontalPadding(viewWidth = WahooTheme.deviceSettings.screenWidthDp),
                    model = viewModel
                )
            }

            RegistrationStatusContent(
                modifier = Modifier.fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = WahooTheme.deviceSettings.screenWidthDp),
                model = viewModel
            )
            // This bottom spacer adds the navigation bar height only when no tab bar sits below.
            // For example, with a navigation bar height of 48 dp and verticalPadding of 16 dp, it
            // is 64 dp with the tab bar hidden and 16 dp with it visible.
            Spacer(modifier = Modifier.size((if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) + WahooTheme.dimens.verticalPadding))
        }
    }
}

/**
 * The TopAppBar for the device details.
 *
 * @param modifier Compose [Modifier] modifier.
 * @param model Sensor view model.
 * @param state Scroll state of the view.
 * @param controller Compose [NavHostController] controller.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: ScrollState,
    controller: NavHostController
) {
    // The title follows WFSensorQueryUtils.isDevice for this sensor, choosing between the device
    // and sensor information strings.
    val title = if (WFSensorQueryUtils.isDevice(model.sensor)) {
        stringResource(R.string.Device_information)
    } else {
        stringResource(R.string.Sensor_information)
    }
    // The back arrow calls navigateUp on the given controller. The bar receives the content
    // column's scroll state and is given a separate container colour for the scrolled state.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = title,
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = {
            controller.navigateUp()
        },
        scrollState = state
    )
}

/**
 * Builds the first card: the full name row always appears, and firmware and serial rows appear
 * below it under a condition. Those rows are shown for any product other than a left pedal, or for
 * a left pedal while rightPedal is null. Example: a left pedal whose right pedal is known hides
 * them here, because PowrlinkContent shows the same two rows instead. A heart rate sensor always
 * shows them.
 */
@Composable
private fun BasicInfoContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // rightPedal is collected for every sensor type, but the visibility check below only consults
    // it for left pedals.
    val rightPedal by model.powrlink.rightPedal.collectAsState()
    WFCard(modifier = modifier) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            FullNameContent(modifier = Modifier, model = model)
            // Left pedal details move to the pedal section once the right pedal is known
            WFAnimatedVisibility(
                model.sensor.productType != ProductType.WAHOO_POWER_PEDALS_LEFT
                        || (model.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT && rightPedal == null)
            ) {
                Column {
                    WFDivider()
                    FirmwareVersionContent(model = model)
                    WFDivider()
                    SerialNumberContent(model = model)
                }
            }
        }
    }
}

/**
 * The display name is passed to the row as is, with no placeholder when it is empty, unlike the
 * firmware and serial rows.
 */
@Composable
private fun FullNameContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val fullName by model.info.displayName.collectAsState()
    WFTitleItem(
        modifier = modifier, title = stringResource(R.string.Full_name), value = fullName
    )
}

/**
 * Used both in the basic card and in the left pedal card. It reads the sensor's own firmware
 * version, so under the "Left pedal" heading it shows the left pedal's value.
 */
@Composable
private fun FirmwareVersionContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val firmwareVersion by model.info.firmwareVersion.collectAsState()
    val title = stringResource(R.string.Firmware_version)
    // ifEmpty is inline, so stringResource can run inside its lambda during composition. The
    // placeholder string is resolved only when the version is empty.
    val value = firmwareVersion.ifEmpty {
        // Placeholder while the firmware version is empty
        stringResource(R.string.Loading_ellipsis)
    }
    WFTitleItem(
        modifier = modifier, title = title, value = value
    )
}

@Composable
private fun SerialNumberContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val serialNumber by model.info.serialNumber.collectAsState()
    val title = stringResource(R.string.Serial_number)
    val value = serialNumber.ifEmpty {
        // Placeholder while the serial number is empty: loading for KICKR, otherwise n/a
        stringResource(if (model.sensor.productType.isKickr(true)) R.string.Loading_ellipsis else R.string.n_a)
    }
    WFTitleItem(
        modifier = modifier, title = title, value = value
    )
}

/**
 * The whole pedal block stays hidden until rightPedal is non-null. It then shows the left pedal
 * card, reusing the sensor's own firmware and serial rows, followed by the right pedal section.
 * This reuse is why BasicInfoContent hides those rows at the same moment.
 */
@Composable
private fun PowrlinkContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val rightPedal by model.powrlink.rightPedal.collectAsState()
    WFAnimatedVisibility(
        visible = rightPedal != null,
        modifier = modifier,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFText(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPaddingMd,
                    bottom = WahooTheme.dimens.verticalPaddingMd
                ),
                text = stringResource(R.string.pp_sensor_details_Left_pedal),
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeMd
            )
            WFCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column {
                    FirmwareVersionContent(model = model)
                    WFDivider()
                    SerialNumberContent(model = model)
                }
            }

            // These spacers sit above and below the right pedal section. The second one separates
            // the pedal block from the registration card that follows.
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
            PowrlinkRightPedalContent(
                model = model
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
        }
    }
}

/**
 * Shows a heading and a card with the right pedal's firmware and serial. The visibility condition
 * repeats the parent's check on rightPedal.
 */
@Composable
private fun PowrlinkRightPedalContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val rightPedal by model.powrlink.rightPedal.collectAsState()
    WFAnimatedVisibility(
        visible = rightPedal != null,
        modifier = modifier,
    ) {
        // The inner null check keeps the content from being composed with a null right pedal,
        // however the wrapper treats content while it is hidden.
        if (rightPedal != null) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                WFText(
                    modifier = Modifier.padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPaddingMd,
                        bottom = WahooTheme.dimens.verticalPaddingMd
                    ),
                    text = stringResource(R.string.pp_sensor_details_Right_pedal),
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeMd
                )
                WFCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column {
                        PowrlinkRightPedalFirmwareVersionContent(model = model)
                        WFDivider()
                        PowrlinkRightPedalSerialNumberContent(model = model)
                    }
                }
            }
        }
    }
}

/**
 * Reads the right pedal's firmware from the powrlink flows rather than the sensor info. It shows
 * the loading text whenever that value is empty.
 */
@Composable
private fun PowrlinkRightPedalFirmwareVersionContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val rightPedalFirmwareVersion by model.powrlink.rightPedalFirmwareVersion.collectAsState()
    val title = stringResource(R.string.Firmware_version)
    val value = rightPedalFirmwareVersion.ifEmpty {
        // Placeholder while the firmware version is empty
        stringResource(R.string.Loading_ellipsis)
    }
    WFTitleItem(
        modifier = modifier, title = title, value = value
    )
}

/**
 * Unlike SerialNumberContent, there is no product check here. An empty right pedal serial always
 * shows the loading text and never n/a.
 */
@Composable
private fun PowrlinkRightPedalSerialNumberContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val rightPedalSerialNumber by model.powrlink.rightPedalSerialNumber.collectAsState()
    val title = stringResource(R.string.Serial_number)
    val value = rightPedalSerialNumber.ifEmpty {
        // Placeholder while the serial number is empty
        stringResource(
            R.string.Loading_ellipsis
        )
    }
    WFTitleItem(
        modifier = modifier, title = title, value = value
    )
}

/**
 * Each row in this card appears only when its value is positive, and the divider appears only when
 * both rows do. Example: cloudRegistrationId 0 and antId 12345 give just the ANT ID row with no
 * divider. Both at 0, or antId null with no registration, leave the card empty.
 */
@Composable
private fun RegistrationStatusContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val cloudRegistrationId by model.info.cloudRegistrationId.collectAsState()
    // antId is nullable: the check below treats null like 0 and hides the row.
    val antId by model.info.antId.collectAsState()
    WFCard(modifier = modifier) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Registered status
            if (cloudRegistrationId > 0) {
                WFTitleItem(
                    title = stringResource(R.string.Registration_status),
                    value = stringResource(R.string.Registered)
                )
            }

            // ANT ID
            if ((antId ?: 0) > 0) {
                if (cloudRegistrationId > 0) {
                    WFDivider()
                }
                WFTitleItem(
                    title = stringResource(R.string.ANT_ID),
                    value = antId.toString()
                )
            }
        }
    }
}

/**
 * TAG is the prefix of the sensor view model key and also the tag for the sensor request and
 * release, so both depend on this one value.
 */
private const val TAG = "WFDeviceInfoView"
