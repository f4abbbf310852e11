/*
 * Shows a screen where the user picks which power meter is paired to a sensor. The top card shows
 * the paired meter and unpairs it on tap; the lower card lists available meters and pairs one on
 * tap. The id-based entry looks the sensor up and hands it to the sensor-based entry, which builds
 * a per-sensor WFKickrRollrViewModel and a reachability view model, keeps the sensor requested
 * while composed, and lays out a scaffold around one scrolling column. Both cards collect the view
 * model's values as state and redraw when those values change, and both draw each meter with
 * PowerMeterItem.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFBasicDeviceView
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFKickrRollrViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Used as the prefix of the view-model key and as the request name, so every instance of this
 * screen requests and releases the sensor under this same name.
 */
private const val TAG = "WFKickrRollrSelectPmView"

@Composable
fun WFKickrRollrSelectPmView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
) {
    // If getSensor finds nothing for the id, nothing is composed at all, not even the scaffold or
    // top bar, so the screen stays blank.
    val sensorManager = StdSensorManager.get()
    val sensor = sensorManager.getSensor(sensorId)
    if (sensor != null) {
        WFKickrRollrSelectPmView(
            modifier = modifier,
            navController = navController,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            sensor = sensor,
        )
    }
}

@Composable
fun WFKickrRollrSelectPmView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    val scrollState = rememberScrollState()

    // The key contains sensor.name, so screens for sensors with different names in the same
    // ViewModelStoreOwner get separate models. The factory runs only when no model exists under
    // that key, so a later sensor object with the same name reuses the existing model and the
    // sensor it was built with.
    val kickrRollrViewModel = viewModel<WFKickrRollrViewModel>(
        key = "$TAG-${sensor.name}",
        factory = viewModelFactory {
            initializer {
                WFKickrRollrViewModel(sensor)
            }
        }
    )
    // This one has no key. Its factory runs only when no instance exists yet, and the instance is
    // kept when the activity is recreated, so the reachability callback is set on it in every
    // composition, with this composition's context and snackbar host state.
    val onNetworkReachabilityChanged: (Boolean) -> Unit = { reachable ->
        WFNetworkReachabilityStatusHandler.onChanged(
            context, scaffoldState.snackbarHostState,
            reachable
        )
    }
    val reachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
            }
        }
    )
    reachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged
    WFViewModelLifecycleHandler(
        viewModels = listOf(kickrRollrViewModel, reachabilityViewModel),
    )

    // Keep the sensor requested while this screen is shown
    DisposableEffect(Unit) {
        // The same string must reach both request and release, so it is held in one local that
        // both calls read. Keyed on Unit, the effect runs once when the screen enters composition
        // and disposes once when it leaves. A different sensor passed in while the screen stays
        // composed does not re-run it.
        val name = "$TAG"
        sensor.request(name)
        onDispose {
            sensor.release(name)
        }
    }

    // Only an active screen sets the system bar colours; an inactive one leaves them as they are.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault,
        )
    }

    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(model = kickrRollrViewModel, state = scrollState, controller = navController) },
        snackbarHost = { hostState -> WFSnackBarHost(hostState = hostState) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { paddings ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(paddings)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            PairedPowerMeterContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                model = kickrRollrViewModel
            )
            // When the tab bar is hidden, the navigation bar height is added so the last row
            // clears it. For example, with a 48.dp bar and 16.dp vertical padding, the bottom
            // padding is 64.dp with the tab bar hidden and 16.dp with it shown.
            AvailablePowerMetersContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(bottom = (if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) + WahooTheme.dimens.verticalPadding),
                model = kickrRollrViewModel
            )
        }
    }
}

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFKickrRollrViewModel,
    state: ScrollState,
    controller: NavHostController,
) {
    // Reads the name from the model's sensor, which is the one the model was built with under its
    // key.
    val title = model.sensor.displayName
    WFScrollableTopAppBar(
        modifier = modifier,
        title = title,
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        scrollState = state,
        onNavigationIconClicked = {
            controller.navigateUp()
        }
    )
}

@Composable
private fun PairedPowerMeterContent(
    modifier: Modifier = Modifier,
    model: WFKickrRollrViewModel,
) {
    // Reading through the delegate subscribes this composable, so it recomposes whenever the
    // paired value changes.
    val pairedPowerMeter by model.pairedPowerMeter.collectAsState()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFHeader(
            text = stringResource(R.string.ROLLR_select_power_meters_paired_header_sentence_cased),
            paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPadding),
        )
        WFCard(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The target is the sensor object itself, so moving from one paired meter to another
            // fades as well as moving between paired and none. animateContentSize lets the card
            // resize between the text and the row.
            Crossfade(
                targetState = pairedPowerMeter,
                modifier = Modifier.animateContentSize(),
                label = ""
            ) { sensor ->
                if (sensor != null) {
                    // A single tap on the paired row calls unpair directly; this code asks for no
                    // confirmation.
                    WFButton(
                        style = WFButtonStyle.FLAT,
                        shape = RoundedCornerShape(0.dp),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                        onClick = {
                            model.unpairPairedPowerMeter()
                        },
                    ) {
                        PowerMeterItem(
                            model = model,
                            sensor = sensor,
                        )
                    }
                } else {
                    WFText(
                        modifier = Modifier.padding(
                            horizontal = WahooTheme.dimens.horizontalPadding,
                            vertical = WahooTheme.dimens.verticalPadding
                        ),
                        text = stringResource(R.string.No_power_meter_paired_to_ROLLR)
                    )
                }
            }
        }
    }
}

@Composable
private fun AvailablePowerMetersContent(
    modifier: Modifier = Modifier,
    model: WFKickrRollrViewModel,
) {
    // Collected the same way as the paired value, so adding or removing meters in the model
    // recomposes this list.
    val availablePowerMeters by model.availablePowerMeters.collectAsState()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFHeader(
            text = stringResource(R.string.ROLLR_select_power_meter_unpaired_header_sentence_cased),
            paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
        )
        WFCard(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Only the emptiness flag is the target, so a fade happens only on empty to non-empty
            // changes and back. Changes inside a non-empty list redraw the rows in place.
            Crossfade(
                targetState = availablePowerMeters.isEmpty(),
                modifier = Modifier.animateContentSize(),
                label = ""
            ) { noAvailablePowerMeters ->
                if (noAvailablePowerMeters) {
                    WFText(
                        modifier = Modifier.padding(
                            horizontal = WahooTheme.dimens.horizontalPadding,
                            vertical = WahooTheme.dimens.verticalPadding
                        ),
                        text = stringResource(R.string.power_meter_unpaired_empty)
                    )
                } else {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // A divider goes before every row except the first, so n meters get n
                        // minus one dividers; for example, three meters get two.
                        availablePowerMeters.forEachIndexed { index, availablePowerMeter ->
                            if (index > 0) {
                                WFDivider()
                            }
                            // Each row's click lambda captures its own meter, so a tap pairs
                            // exactly the meter drawn in that row.
                            WFButton(
                                style = WFButtonStyle.FLAT,
                                shape = RoundedCornerShape(0.dp),
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                                onClick = {
                                    model.pairPowerMeter(powerMeter = availablePowerMeter)
                                },
                            ) {
                                PowerMeterItem(
                                    model = model,
                                    sensor = availablePowerMeter,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one meter row for both cards from a remote sensor, preferring details from a matching
 * local sensor that the model finds.
 */
@Composable
internal fun PowerMeterItem(
    modifier: Modifier = Modifier,
    model: WFKickrRollrViewModel,
    sensor: StdRemoteSensor,
) {
    val context = LocalContext.current
    // When the model finds a matching StdSensor, its product type and display name win; otherwise
    // the remote sensor's own values are used.
    val matchingStdSensor: StdSensor? = model.getMatchingStdSensorForPairedPowerMeter(sensor)
    val productType: ProductType = matchingStdSensor?.productType ?: sensor.productType
    val iconSize = WahooTheme.dimens.iconSize
    // The generic product icon gets no start padding because the row button already has zero
    // content padding.
    val iconPaddingStart = 0.dp
    val name = matchingStdSensor?.displayName ?: sensor.getDisplayName(context)
    // True only when a matching sensor exists and returns a non-empty list from
    // getRemoteOnlySensors(true). With no match it is false.
    val isAdvancedData = matchingStdSensor?.getRemoteOnlySensors(true)?.isNotEmpty() ?: false
    // Fixed to false, so these rows are never shown as a bonded connection.
    val isBonded = false
    // A positive ANT device number is formatted into the ANT ID string; for example, 12345 fills
    // that string with 12345. Zero or a negative value shows the unknown ANT ID text instead.
    val desc = when (sensor.antDeviceNumber > 0) {
        true -> stringResource(R.string.ANT_ID_w_value, sensor.antDeviceNumber)
        false -> stringResource(R.string.Unknown_ANT_ID)
    }
    // The signal strength always comes from the remote sensor, even when a matching local sensor
    // supplies the name and type.
    val signalStrength = sensor.rssi

    WFBasicDeviceView(
        modifier = modifier,
        productType = productType,
        displayIndicator = false,
        productIconSize = iconSize,
        genericProductIconPadding = iconPaddingStart,
        displayName = name,
        isMultiSensor = isAdvancedData,
        isTnpConnection = isBonded,
        statusText = desc,
        rssi = signalStrength,
    )
}
