/*
 * Shows a Wi-Fi network picker for one sensor. The id-based entry looks the sensor up and hands it
 * to the sensor-based screen. That screen builds a per-sensor WFWifiSelectViewModel and a network
 * reachability view model, holds the sensor with a request/release pair while it is composed, and
 * lays out a scaffold with a top bar and a scrolling column that share one ScrollState. The column
 * reads the saved network, the available networks and a busy flag from the view model's state
 * flows. Picking a listed network or the join-other card opens a bottom sheet, and a sheet that
 * reports a join navigates up.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFWifiJoinBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFWifiSelectViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The same constant is passed to sensor.request and sensor.release, so the release matches the
 * request made by this screen.
 */
private const val TAG = "WFWifiSelectView"

@Composable
fun WFWifiSelectView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
) {
    val sensor = StdSensorManager.get().getSensor(sensorId)

    // When the id does not resolve to a sensor, the let block is skipped and this composable emits
    // nothing, not even a scaffold or back button.
    sensor?.let {
        WFWifiSelectView(
            modifier = modifier,
            navController = navController,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            sensor = it
        )
    }
}

/**
 * Builds the screen for a sensor that is already resolved; the id-based overload above ends up
 * here.
 */
@Composable
fun WFWifiSelectView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    val scrollState = rememberScrollState()

    // The key includes sensor.name, so each sensor name gets its own view model in the store, and
    // two sensors sharing a name would share one.
    val wifiSelectModel = viewModel<WFWifiSelectViewModel>(
        key = "WFWifiSelectView-${sensor.name}",
        factory = viewModelFactory {
            initializer {
                // The factory runs only when no view model exists yet under the key, so this
                // lambda holds the navController from that first composition.
                WFWifiSelectViewModel(sensor = sensor) {
                    navController.navigateUp()
                }
            }
        }
    ).also {
        // The view model is kept when the activity is recreated, so the callback is set again in
        // every composition with the current navController.
        it.onSensorConnectionLost = { navController.navigateUp() }
    }

    // No key is given, so this view model is keyed by its class within the current store owner.
    // It outlives a recreated activity, so its callback is set in every composition.
    val networkReachabilityModel: WFNetworkReachabilityViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(
                    context = context,
                    onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState)
                )
            }
        }
    )
    // The handler built in the factory is replaced here in the same composition it was created in,
    // so this assignment, with the current context and scaffoldState, is the one that stays in
    // effect.
    networkReachabilityModel.onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState)

    WFViewModelLifecycleHandler(
        viewModels = listOf(
            wifiSelectModel,
            networkReachabilityModel
        )
    )

    // Keyed on Unit, so the request is made once when the screen enters composition and the
    // release once when it leaves; both act on the sensor captured at first composition, even if a
    // different one is passed later.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        onDispose {
            sensor.release(TAG)
        }
    }

    // While isActive is false no system bar handler is composed, so this screen leaves the bar
    // colors alone.
    if (isActive)
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault
        )

    Scaffold(
        modifier = modifier.applyNavigationBarPaddingIfHasSoftKeys(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(model = wifiSelectModel, state = scrollState, controller = navController) },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) {
        // The scaffold's inner padding is applied here so the column starts below the top bar.
        MainContent(
            modifier = Modifier.padding(it),
            model = wifiSelectModel,
            state = scrollState,
            controller = navController,
            isTabBarVisible = isTabBarVisible
        )
    }
}

/**
 * The back arrow navigates up, and the bar gets the same ScrollState as the content column, so it
 * can track how far that column has scrolled.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFWifiSelectViewModel,
    state: ScrollState,
    controller: NavHostController,
) {
    WFScrollableTopAppBar(
        modifier = modifier,
        title = model.sensor.displayName,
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
private fun MainContent(
    modifier: Modifier = Modifier,
    model: WFWifiSelectViewModel,
    state: ScrollState,
    controller: NavHostController,
    isTabBarVisible: Boolean,
) {
    // Tied to MainContent's composition; needed because sheetState.hide is a suspend call made
    // from a click callback.
    val coroutineScope = rememberCoroutineScope()
    // Set through onJoinWifi from the available-networks list; null means no listed network was
    // picked. For example, tapping a network with id 3 stores 3, the check below turns true and
    // the sheet receives wifiId = 3.
    val joinSSID: MutableState<Int?> = remember { mutableStateOf(null) }
    // Set by the join-other card; the sheet then opens with joinSSID still null.
    val shouldShowJoinWifiModal: MutableState<Boolean> = remember { mutableStateOf(false) }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(state),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

            SavedNetworkContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                model = model
            )

            AvailableNetworksContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                model = model,
                onJoinWifi = {
                    joinSSID.value = it
                }
            )

            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))

            JoinOtherNetworkContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                onJoinOtherNetwork = {
                    shouldShowJoinWifiModal.value = true
                }
            )

            // Keeps the last card clear of the navigation bar when no tab bar is shown
            Spacer(
                modifier = Modifier.size(
                    (if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp)
                        + WahooTheme.dimens.verticalPadding
                )
            )
        }
    }

    // The sheet is composed only while one of the two states is set; because its state is
    // remembered inside this branch, each opening starts with a fresh sheet state.
    if (shouldShowJoinWifiModal.value || joinSSID.value != null) {
        val sheetState = rememberWFModalBottomSheetDialogState { true }

        WFModalBottomSheetDialog(
            onDismissRequest = { shouldShowJoinWifiModal.value = false; joinSSID.value = null },
            sheetState = sheetState
        ) {
            WFWifiJoinBottomSheetContent(
                sensor = model.sensor,
                wifiId = joinSSID.value,
                onDismissModal = { joined ->
                    coroutineScope.launch {
                        // Hide is awaited first so the sheet animates out before the flags are
                        // cleared and it is dropped; navigation happens only after that and only
                        // when joined is true, otherwise the user stays on the list.
                        sheetState.hide()
                        shouldShowJoinWifiModal.value = false
                        joinSSID.value = null
                        if (joined) controller.navigateUp()
                    }
                }
            )
        }
    }
}

@Composable
private fun SavedNetworkContent(
    modifier: Modifier = Modifier,
    model: WFWifiSelectViewModel,
) {
    // The State object is kept for SavedNetworkContentItem while the delegated value is read here;
    // both reflect the view model's current saved network.
    val savedNetworkState = model.savedNetwork.collectAsState()
    val savedNetwork by savedNetworkState
    val showForgetDialog = remember { mutableStateOf(false) }

    // The whole connected section, header and card included, is shown only while a saved network
    // exists.
    WFAnimatedVisibility(
        visible = savedNetwork != null,
        modifier = modifier
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFHeader(
                text = stringResource(id = R.string.Connected),
                paddingValues = wfHeaderPadding(0.dp)
            )

            WFCard(modifier = Modifier.fillMaxWidth()) {
                Column {
                    // The item gets the column scope, the live saved-network state and the dialog
                    // flag so it can open the forget dialog, which is owned here.
                    SavedNetworkContentItem(
                        scope = this,
                        savedNetwork = savedNetworkState,
                        viewModel = model,
                        showForget = showForgetDialog
                    )
                }
            }

            Spacer(modifier = Modifier.padding(bottom = WahooTheme.dimens.verticalPaddingXLg))
        }
    }

    // The dialog sits outside the animated section, so it stays open even if the saved network
    // turns null while it is showing.
    if (showForgetDialog.value) {
        WFAlertDialog(
            title = stringResource(id = R.string.settings_Forget_network_q),
            description = stringResource(id = R.string.Forget_wifi_alert_message),
            confirmText = stringResource(id = R.string.Forget),
            confirmTextColor = WahooTheme.colors.errorMain,
            onConfirm = { savedNetwork?.also { model.forgetNetwork(it) }; showForgetDialog.value = false },
            cancelText = stringResource(id = R.string.Cancel),
            onCancel = { showForgetDialog.value = false },
            onDismiss = { showForgetDialog.value = false }
        )
    }
}

@Composable
private fun AvailableNetworksContent(
    modifier: Modifier = Modifier,
    model: WFWifiSelectViewModel,
    onJoinWifi: (Int) -> Unit,
) {
    // showBusyOverlay is the Crossfade target below, so changing it animates between the busy and
    // non-busy rendering of the list.
    val showBusyOverlay by model.showBusyOverlay.collectAsState()
    val availableNetworksState = model.availableNetworks.collectAsState()
    val availableNetworks by availableNetworksState

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Crossfade(
            targetState = showBusyOverlay,
            label = String()
        ) { }

        WFCard(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // animateContentSize smooths the card's height change when the content for the two
            // busy states differs in size.
            Crossfade(
                targetState = showBusyOverlay,
                modifier = Modifier
                    .animateContentSize(),
                label = String()
            ) {
                // AvailableNetworksContentLambda returns a composable taking the crossfade's
                // Boolean, and it is invoked with it; during a transition Crossfade calls it for
                // both the old and new value at once.
                AvailableNetworksContentLambda(
                    availableNetworks = availableNetworksState,
                    viewModel = model,
                    onJoinWifi = onJoinWifi
                )(it)
            }
        }
    }
}

/**
 * A full-width card holding a flat, square-cornered button with no inner padding; a click calls
 * onJoinOtherNetwork, which in MainContent opens the join sheet with no network id.
 */
@Composable
private fun JoinOtherNetworkContent(
    modifier: Modifier = Modifier,
    onJoinOtherNetwork: () -> Unit,
) {
    WFCard(
        modifier = modifier
            .fillMaxWidth()
    ) {
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = { onJoinOtherNetwork() }
        ) {

        }
    }
}
