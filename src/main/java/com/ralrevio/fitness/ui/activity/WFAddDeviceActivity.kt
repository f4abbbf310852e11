/*
 * Shows a screen that searches for nearby sensors and lets the user pick one to pair. onCreate
 * reads a search config from the launch intent and passes it to ContentView, which builds the
 * search view model with a discovery filter and a network-reachability view model, then lays out a
 * scaffold. MainContent holds everything behind four permission flags from the search view model
 * and shows one permission prompt at a time until all are granted. After that it stacks the
 * searching overlay, the results list and a timeout retry, each driven by its own view-model flow.
 * Tapping a saved sensor opens its details, while tapping an unsaved one opens a pairing dialog
 * whose buttons start pairing in a coroutine; callers start the screen through launch or
 * LaunchContract.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralrevio.common.android.AppEnv
import com.ralrevio.compose.extensions.startActivityForResult
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFSearchingOverlay
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.view.WFDevicePairedDialog
import com.ralrevio.fitness.ui.view.WFDeviceView
import com.ralrevio.fitness.ui.view.WFPermissionType
import com.ralrevio.fitness.ui.view.WFPermissionView
import com.ralrevio.fitness.viewmodel.WFDeviceSearchCfg
import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WFAddDeviceActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFAddDeviceActivity"
        /**
         * Custom result code that differs from the platform's RESULT_OK (-1) and RESULT_CANCELED
         * (0), so LaunchContract can tell a finished pairing apart from a plain close.
         */
        const val RESULT_PAIRED = 3

        /**
         * Request codes handed to the view model's permission requests in MainContent, one
         * distinct value per prompt.
         */
        private const val REQUEST_CODE_LOCATION_PERMISSION = 101
        private const val REQUEST_CODE_NEARBY_DEVICES = 102
        private const val REQUEST_CODE_BLUETOOTH_SCAN_CONNECT = 103

        /**
         * Older start path: builds an explicit intent, writes cfg into it, and starts the screen
         * with the slide-from-bottom animations, so the caller receives the outcome under its own
         * requestCode.
         */
        fun launch(activity: Activity, cfg: WFDeviceSearchCfg, requestCode: Int) {
            val intent = Intent(activity, WFAddDeviceActivity::class.java)
            cfg.buildIntent(intent)
            activity.startActivityForResult(intent, requestCode,
                    R.anim.slide_bottom_to_top_in,
                    R.anim.slide_bottom_to_top_out
            )
        }

        /**
         * Entry point for the Activity Result API. It builds the same intent as launch but without
         * the slide animations, and turns the result into a sensor id or null.
         */
        class LaunchContract: ActivityResultContract<WFDeviceSearchCfg, Int?>() {

            override fun createIntent(context: Context, input: WFDeviceSearchCfg): Intent {
                return Intent(context, WFAddDeviceActivity::class.java).apply {
                    input.buildIntent(this)
                }
            }

            /**
             * Only RESULT_PAIRED yields a value. For example, RESULT_PAIRED with sensorId=42 in
             * the extras gives 42, RESULT_PAIRED with extras but no sensorId key gives -1,
             * RESULT_PAIRED with no intent or no extras gives null, and RESULT_CANCELED gives
             * null.
             */
            override fun parseResult(resultCode: Int, intent: Intent?): Int? {
                return if (resultCode == RESULT_PAIRED) {
                    intent?.extras?.getInt("sensorId", -1)
                } else {
                    null
                }
            }

            /**
             * Returning null means the contract never answers without starting the activity.
             */
            override fun getSynchronousResult(context: Context, input: WFDeviceSearchCfg): SynchronousResult<Int?>? {
                return null
            }

        }

    }

    override fun TAG(): String {
        return TAG
    }

    override fun getNavigationDirection(): Int {
        return 0
    }

    /**
     * The config is rebuilt from the same launch intent each time the activity is recreated, so it
     * does not depend on saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cfg = WFDeviceSearchCfg.fromIntent(intent)

        setContent {
            // Provides this activity to nested composables, so TopBar's close button and
            // DevicesList's pairing call can reach it.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView(cfg)
            }
        }
    }

    @Composable
    fun ContentView(cfg: WFDeviceSearchCfg) {
        val context = LocalContext.current
        val scaffoldState = rememberScaffoldState()

        // Built on every composition, but the viewModel factory below runs only when the view
        // model is first created in this activity's store, so only the first filter takes effect.
        // The argument is true in non-debug builds, and the three denied product types are kept
        // out of the results.
        val discoveryFilter =
                WFApplication.defaultSensorDiscoveryFilter(!AppEnv.isDebug(context))
                        .onlyNewlyDiscovered()
                        .deny(ProductType.INTERNAL_GPS,
                                ProductType.WAHOO_POWER_PEDALS_RIGHT,
                                ProductType.WAHOO_KICKR_CLIMB)
        // Scoped to the activity's ViewModelStore, so the search and its state survive
        // configuration changes instead of restarting.
        val model = viewModel<WFDeviceSearchViewModel>(factory = viewModelFactory {
            initializer {
                WFDeviceSearchViewModel(context, discoveryFilter, cfg)
            }
        })
        // The factory helper is called with the initializer's CreationExtras receiver. The context
        // and scaffold state it captures come from the composition that first created the view
        // model.
        val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(factory = viewModelFactory {
            initializer {
                NetworkReachabilityViewModelFactory(context, scaffoldState)(this)
            }
        })
        // The view model outlives a recreated activity, so its callback is set in every composition.
        networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilityStatusChanged(context, scaffoldState)
        WFViewModelLifecycleHandler(viewModels = listOf(model, networkReachabilityViewModel))

        WFComposeTheme {
            // The scaffold's inner padding goes to MainContent, so content starts below the top
            // bar.
            Scaffold(
                    scaffoldState = scaffoldState,
                    snackbarHost = { WFSnackBarHost(hostState = it) },
                    topBar = { TopBar() },
                    content = { innerPadding ->
                        MainContent(
                                modifier = Modifier.padding(innerPadding),
                                viewModel = model
                        )
                    }
            )
        }
    }

    @Composable
    fun TopBar(modifier: Modifier = Modifier) {
        // The close button only finishes the activity, and no result is set on this path.
        WFCenterAlignedTopAppBar(
                modifier = modifier,
                title = stringResource(R.string.Remote_FWU_Searching_for_sensors),
                homeAsUpEnabled = true,
                navigationIcon = {
                    val activity = LocalActivity.current
                    IconButton(onClick = { activity.finish() }) {
                        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                    }
                },
                elevation = WahooTheme.dimens.appBarElevationOnScroll
        )
    }

    @Composable
    fun MainContent(
            modifier: Modifier = Modifier,
            viewModel: WFDeviceSearchViewModel
    ) {
        // Each flag is collected as Compose state, so granting or revoking a permission in the
        // view model recomposes this gate.
        val nearbyDevicesPermissionGranted by viewModel.hasNearbyDevicesPermission.collectAsState()
        val accessFineLocationPermissionGranted by viewModel.hasAccessFineLocationPermission.collectAsState()
        val bluetoothPermissionGranted by viewModel.hasBluetoothPermission.collectAsState()
        val locationServicesPermissionGranted by viewModel.hasLocationServicesPermission.collectAsState()

        // Crossfade is keyed only on the combined flag, so only the switch between "all granted"
        // and "something missing" is animated. Moving from one missing-permission prompt to the
        // next happens inside the false branch without a crossfade. Prompts are checked in a fixed
        // order: nearby devices, fine location, location services, then Bluetooth. For example, if
        // fine location and Bluetooth are both denied, the fine-location prompt shows first.
        Crossfade(targetState = nearbyDevicesPermissionGranted &&
                accessFineLocationPermissionGranted &&
                bluetoothPermissionGranted &&
                locationServicesPermissionGranted,
                modifier = modifier,
                label = "MissingPermissions"
        ) { isAllPermissionsGranted ->
            if (isAllPermissionsGranted) {
                SearchingContent(
                        viewModel = viewModel
                )
            } else if (!nearbyDevicesPermissionGranted) {
                WFPermissionView(
                        modifier = Modifier.navigationBarsPadding(),
                        type = WFPermissionType.NEARBY_DEVICES,
                        onGrantPermission = {
                            viewModel.requestNearbyDevices(this@WFAddDeviceActivity, REQUEST_CODE_NEARBY_DEVICES)
                        }
                )
            } else if (!accessFineLocationPermissionGranted) {
                WFPermissionView(
                        modifier = Modifier.navigationBarsPadding(),
                        type = WFPermissionType.ACCESS_FINE_LOCATION,
                        onGrantPermission = {
                            viewModel.requestAccessFineLocation(this@WFAddDeviceActivity, REQUEST_CODE_LOCATION_PERMISSION)
                        }
                )
            } else if (!locationServicesPermissionGranted) {
                WFPermissionView(
                        modifier = Modifier.navigationBarsPadding(),
                        type = WFPermissionType.LOCATION_SERVICES,
                        onGrantPermission = {}
                )
            } else if (!bluetoothPermissionGranted) {
                WFPermissionView(
                        modifier = Modifier.navigationBarsPadding(),
                        type = WFPermissionType.BLUETOOTH,
                        onGrantPermission = {
                            viewModel.requestBluetooth(this@WFAddDeviceActivity, REQUEST_CODE_BLUETOOTH_SCAN_CONNECT)
                        }
                )
            } else {
                // Reached while the outgoing "missing" content fades out after the last permission
                // is granted. At that point all four flags are already true, so this branch draws
                // an empty box instead of a stale prompt.
                Box(modifier = Modifier) {}
            }
        }
    }

    @Composable
    private fun SearchingContent(
            modifier: Modifier = Modifier,
            viewModel: WFDeviceSearchViewModel
    ) {
        // Children of the Box are drawn in order, so the results list sits above the searching
        // overlay and the timeout retry sits above both.
        Box(modifier = modifier) {
            SearchingOverlay(
                    model = viewModel
            )
            ResultsContent(
                    model = viewModel
            )
            TimeoutContent(
                    model = viewModel
            )
        }
    }

    @Composable
    private fun SearchingOverlay(modifier: Modifier = Modifier, model: WFDeviceSearchViewModel) {
        val showSearchingText by model.showBottomSearchingText.collectAsState()

        WFSearchingOverlay(
                modifier = modifier,
                showBottomText = showSearchingText
        )
    }

    @Composable
    private fun ResultsContent(modifier: Modifier = Modifier, model: WFDeviceSearchViewModel) {
        val showResults by model.showResults.collectAsState()

        WFAnimatedVisibility(
                modifier = modifier,
                visible = showResults,
                enter = fadeIn(),
                exit = fadeOut()
        ) {
            // The list adds its own slide on top of the outer fade. An offset of { it } equals the
            // list's full height, so a list 800 px tall starts 800 px down and slides up into
            // place, then slides back down on exit.
            DevicesList(
                    modifier = Modifier
                            .animateEnterExit(
                                    enter = fadeIn() +
                                            slideInVertically(initialOffsetY = { it }),
                                    exit = slideOutVertically(targetOffsetY = { it }) +
                                            fadeOut(),
                            ),
                    model = model
            )
        }
    }

    @Composable
    private fun TimeoutContent(modifier: Modifier = Modifier, model: WFDeviceSearchViewModel) {
        val showTimeout by model.showTimeout.collectAsState()

        WFAnimatedVisibility(
                modifier = modifier,
                visible = showTimeout,
                enter = fadeIn(),
                exit = fadeOut(),
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The retry button calls restartSearch. Its visibility then follows showTimeout
                // from the view model, not local state.
                TextButton(onClick = { model.restartSearch() }) {
                    Text(text = stringResource(R.string.Retry))
                }
            }
        }
    }

    @Composable
    private fun DevicesList(
            modifier: Modifier = Modifier,
            model: WFDeviceSearchViewModel
    ) {
        // Captured during composition, because the dialog callbacks below run outside composition
        // and cannot read LocalActivity.
        val activity = LocalActivity.current
        // This scope belongs to DevicesList's composition. A pairing job started in it is
        // cancelled if the list leaves composition, for example when showResults turns false or a
        // permission is revoked.
        val coroutineScope = rememberCoroutineScope()

        val savedDevices by model.savedDevices.collectAsState()
        val unsavedDevices by model.unsavedDevices.collectAsState()

        // Unsaved sensor the user picked; shows the pairing dialog while set
        var sensorToPair by remember {
            mutableStateOf<StdSensor?>(null)
        }

        Box(
                modifier = modifier.fillMaxSize()
        ) {
            // animateContentSize smooths the height change as devices are added to or removed from
            // either list.
            Column(
                    modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .fillMaxSize()
                            .animateContentSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                // When the config hides saved sensors, both headers are skipped as well, so only
                // the unsaved list appears, with no heading.
                if (model.cfg.showSavedSensors) {
                    WFHeader(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                            text = stringResource(R.string.Saved_sensors),
                    )
                    // Saved sensors open their details screen instead of the pairing dialog.
                    savedDevices.forEach { device ->
                        WFDeviceView(
                                modifier = Modifier
                                        .fillMaxWidth()
                                        .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                                        .padding(bottom = WahooTheme.dimens.listItemSpacing),
                                viewModel = device,
                                onClick = {
                                    WFDeviceDetailsActivity.launch(
                                            this@WFAddDeviceActivity,
                                            device.sensor
                                    )
                                }
                        )
                    }

                    WFHeader(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                            text = stringResource(R.string.Unsaved_sensors),
                    )
                }
                // Tapping an unsaved sensor only records it, which opens the pairing dialog below.
                // Tapping another sensor before the dialog closes replaces the one shown.
                unsavedDevices.forEach { device ->
                    WFDeviceView(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                                    .padding(bottom = WahooTheme.dimens.listItemSpacing),
                            viewModel = device,
                            onClick = {
                                sensorToPair = device.sensor
                            }
                    )
                }

                // Keeps the last item clear of the navigation bar
                Spacer(modifier = Modifier.size(WahooTheme.deviceSettings.navigationBarsHeightDp + WahooTheme.dimens.verticalPadding))
            }
        }

        // The dialog is drawn after the Box, so it overlays the list. Both buttons start pairing;
        // they differ only in pairAndGoToSetup. The pairing job is started before sensorToPair is
        // cleared, so the dialog closes at once while pairing runs in the coroutine.
        sensorToPair?.let { sensor ->
            WFDevicePairedDialog(
                    modifier = modifier.navigationBarsPadding(),
                    sensor = sensor,
                    onDismiss = {
                        pairSensorAndFinish(activity, coroutineScope, sensor)
                        sensorToPair = null
                    },
                    onBeginSetup = {
                        pairSensorAndFinish(activity, coroutineScope, sensor, pairAndGoToSetup = true)
                        sensorToPair = null
                    }
            )
        }
    }

    /**
     * The work runs in the scope passed in, which is DevicesList's composition scope. It receives
     * the setup flag, the sensor, the activity read from LocalActivity and this activity.
     */
    private fun pairSensorAndFinish(
            activity: Activity,
            scope: CoroutineScope,
            sensor: StdSensor,
            pairAndGoToSetup: Boolean = false
    ) {
        scope.launch {
            WFAddDevicePairSensorAndFinish(pairAndGoToSetup, sensor, activity, this@WFAddDeviceActivity)
        }
    }
}
