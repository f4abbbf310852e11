/*
 * Shows a help screen for a trainer sensor as a card of link rows, each opening a web page in a
 * custom tab through WFIntentLauncher. The id-based entry point looks the sensor up in
 * StdSensorManager and passes it to the main overload. The main overload builds a
 * WFSensorViewModel for that sensor and a network reachability model, and keeps the sensor
 * requested while the screen is composed. It then lays out a scaffold whose top bar and scrolling
 * column share one ScrollState. A last row for the DIRCON product appears only while the sensor
 * model's dirconRemoteSensor flow holds a value.
 */
package com.ralrevio.fitness.ui.device_details

import android.net.Uri
import androidx.compose.foundation.ScrollState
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Used both as the prefix of the sensor view model key and as the owner tag for sensor.request and
 * sensor.release, so one value ties the model and the sensor hold to this screen.
 */
private const val TAG = "WFKickrGuidesView"

/**
 * Resolves the id to a StdSensor and delegates to the overload below with the same layout
 * arguments.
 */
@Composable
fun WFKickrGuidesView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
) {

    // If the manager has no sensor for this id, the composable returns before emitting anything,
    // so the screen stays empty rather than failing.
    val sensor = StdSensorManager.get().getSensor(sensorId) ?: return

    WFKickrGuidesView(
        modifier = modifier,
        navController = navController,
        isActive = isActive,
        isTabBarVisible = isTabBarVisible,
        sensor = sensor,
    )

}

/**
 * Builds the full screen for a sensor already in hand; both overloads end up here.
 */
@Composable
fun WFKickrGuidesView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
) {

    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    // Shared by the column's verticalScroll and the top bar, so the bar switches to its scrolled
    // container colour once the content moves.
    val scrollState = rememberScrollState()

    // The key makes one model per sensor name within the current ViewModel store owner. For a
    // sensor named "KICKR 1234" the key is "WFKickrGuidesView-KICKR 1234". Two sensor objects with
    // the same name therefore share one model, and only the first object reaches the initializer.
    val model: WFSensorViewModel =
        viewModel(
            key = "${TAG}-${sensor.name}",
            factory = viewModelFactory { initializer { WFSensorViewModel(sensor) } }
        )

    // No key is given, so one reachability model exists per ViewModel store owner, and its
    // initializer runs only when that model is first created. The model outlives a recreated
    // activity, so the callback, with the context and snackbar state it captures, is set on it in
    // every composition.
    val onNetworkReachabilityChanged: (Boolean) -> Unit = { isReachable ->
        WFNetworkReachabilityStatusHandler.onChanged(
            context,
            scaffoldState.snackbarHostState,
            isReachable
        )
    }
    val networkReachabilityViewModel: WFNetworkReachabilityViewModel =
        viewModel(
            factory = viewModelFactory {
                initializer {
                    // Runs only when the model is first created, so the context passed here is the
                    // one from that first composition.
                    WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
                }
            }
        )
    networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

    WFViewModelLifecycleHandler(viewModels = listOf(model, networkReachabilityViewModel))

    // Keep the sensor requested while this screen is shown
    DisposableEffect(Unit) {
        // Keyed on Unit, the effect runs once when the screen enters composition and is disposed
        // when it leaves. A different sensor passed in later does not restart it, so the hold
        // stays on the sensor requested first.
        sensor.request(TAG)
        onDispose {
            sensor.release(TAG)
        }
    }

    // System bar colours are applied only while this screen is the active one. An inactive
    // instance leaves the bars to whatever screen is in front.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault,
        )
    }

    // The scaffold state here is the same one the reachability callback uses, so its snackbars
    // appear in this scaffold's WFSnackBarHost.
    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(state = scrollState, controller = navController) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        snackbarHost = { WFSnackBarHost(hostState = it) },
    ) { innerPadding ->

        Column(
            Modifier
                .fillMaxWidth()
                .padding(innerPadding)
                .verticalScroll(scrollState)
        ) {

            // The bottom padding is the vertical padding, plus the navigation bar height when no
            // tab bar covers the bottom. With a 48dp bar and 16dp padding, the bottom gets 64dp
            // without a tab bar and 16dp with one.
            GuidesContent(
                modifier = Modifier
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = (if (isTabBarVisible) {
                            0.dp
                        } else {
                            WahooTheme.deviceSettings.navigationBarsHeightDp
                        }) + WahooTheme.dimens.verticalPadding,
                    ),
                model = model,
            )

        }

    }
}

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    state: ScrollState,
    controller: NavHostController,
) {
    // The navigation icon pops one destination from the given controller. The colours switch from
    // the default background to the elevated one as the shared scroll state leaves the top.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = stringResource(R.string.Product_help),
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = { controller.navigateUp() },
        scrollState = state
    )
}

@Composable
private fun GuidesContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
) {
    val context = LocalContext.current
    // Collecting the flow as state recomposes this card whenever the DIRCON remote sensor appears
    // or goes away, which adds or removes the last row.
    val dirconRemoteSensor by model.wftnp.dirconRemoteSensor.collectAsState()

    WFCard(
        modifier = modifier
            .fillMaxWidth()
            .applyHorizontalPadding(
                viewWidth = WahooTheme.deviceSettings.screenWidthDp,
            ),
        content = {
            Column {

                // Each row is a flat button with square corners and no content padding, so the row
                // content sits flush across the card. The tap handler only launches a fixed help
                // page.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = {
                        WFIntentLauncher.launchCustomChromeTab(context, Uri.parse("https://support.trainer-vendor.example/hc/en-us/articles/360015740780"))
                    },
                    content = {
                        WFIconTitleDetailItem(
                            title = stringResource(R.string.pair_kickr_android),
                            showChevron = true,
                        )
                    },
                )

                // Dividers sit only between rows, never after the last one.
                WFDivider()

                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = {
                        WFIntentLauncher.launchCustomChromeTab(context, Uri.parse("https://support.trainer-vendor.example/hc/en-us/articles/204281764-What-Are-the-Different-Modes-On-My-Smart-Trainer-"))
                    },
                    content = {
                        WFIconTitleDetailItem(
                            title = stringResource(R.string.kickr_mode_guide_android),
                            showChevron = true,
                        )
                    },
                )

                WFDivider()

                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = {
                        WFIntentLauncher.launchCustomChromeTab(context, Uri.parse("https://www.youtube.com/watch?v=xkdrJVynPsE"))
                    },
                    content = {
                        WFIconTitleDetailItem(
                            title = stringResource(R.string.wahoo_trainer_darr_video_android),
                            showChevron = true,
                        )
                    },
                )

                WFDivider()

                // The title is formatted with the sensor model's own name, so it follows whichever
                // sensor the screen was opened for.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = {
                        WFIntentLauncher.launchCustomChromeTab(context, Uri.parse("https://support.trainer-vendor.example/hc/en-us/articles/115000067390-What-do-the-KICKR-and-SNAP-LEDs-Mean-"))
                    },
                    content = {
                        WFIconTitleDetailItem(
                            title = stringResource(R.string.sensor_leds_android, model.sensor.name),
                            showChevron = true,
                        )
                    },
                )

                WFDivider()

                // The address is looked up from ProductTypeResources only when the row is tapped,
                // and then parsed into a Uri. Both the address and the title use the
                // WAHOO_KICKR_CLIMB product type, whatever the current sensor is.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = {
                        WFIntentLauncher.launchCustomChromeTab(
                            context,
                            Uri.parse(
                                ProductTypeResources.getWebsiteInstructionsUrl(
                                    context,
                                    ProductType.WAHOO_KICKR_CLIMB,
                                    null
                                )
                            )
                        )
                    },
                    content = {
                        WFIconTitleDetailItem(
                            title = stringResource(
                                R.string.Sensor_instructions_android,
                                ProductTypeResources.getName(
                                    context,
                                    ProductType.WAHOO_KICKR_CLIMB
                                )
                            ),
                            showChevron = true,
                        )
                    },
                )

                // Only offered when a DIRCON remote sensor is present
                if (dirconRemoteSensor != null) {
                    // The divider is inside the condition, so no divider is left hanging at the
                    // bottom when the DIRCON row is absent.
                    WFDivider()

                    // This row reuses the same instructions format string as the row above, filled
                    // with the WAHOO_DIRCON_ETHERNET product name.
                    WFButton(
                        style = WFButtonStyle.FLAT,
                        shape = RoundedCornerShape(0.dp),
                        contentPadding = PaddingValues(),
                        onClick = {
                            WFIntentLauncher.launchCustomChromeTab(context, Uri.parse("https://training.example/dirconsupport"))
                        },
                        content = {
                            WFIconTitleDetailItem(
                                title = stringResource(
                                    R.string.Sensor_instructions_android,
                                    ProductTypeResources.getName(
                                        context,
                                        ProductType.WAHOO_DIRCON_ETHERNET
                                    )
                                ),
                                showChevron = true,
                            )
                        },
                    )
                }

            }
        },
    )

}
