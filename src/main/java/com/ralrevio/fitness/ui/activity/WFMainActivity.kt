/*
 * Runs the app's signed-in main screen: a Compose scaffold whose bottom bar drives a horizontal
 * pager of tabs that users cannot swipe, with modal sheets layered over it. Intents are checked
 * for a universal link, which is kept in a process-wide companion field while no cloud user
 * exists, so a link survives the trip through sign-in. onCreate sends signed-out users to
 * authentication; otherwise it builds the UI, sends one permission request and records app
 * updates. ContentView creates the pager state, nav controllers and launchers once and shares them
 * with the view models, the bottom bar and the pager.
 */
package com.ralrevio.fitness.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.log.Log
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFWebViewNavigator
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.rememberWebViewNavigator
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.fitness.R
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_AppUpdate
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_LocationAccessGranted
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.view.WFBottomNavigationBar
import com.ralrevio.fitness.ui.view.WFDevicePairedDialog
import com.ralrevio.fitness.ui.view.rememberLobbyManager
import com.ralrevio.fitness.ui.view.rememberSettingsManager
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkSettingsPath
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.app.PermissionHelper
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Main activity shown only when a cloud user exists. Its companion keeps the pending universal
 * link, and its composables share one pager state, one set of tab controllers and one list of
 * navigation items created in ContentView.
 */
class WFMainActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFMainActivity"
        const val REQUEST_CODE_PERMISSIONS = 101
        private const val PREFS_KEY_LAST_APP_VERSION = "lastAppVersion"

        /**
         * Starts this activity with slide animations. With clearStack true, NEW_TASK plus
         * CLEAR_TASK makes it the only activity in a fresh task, so back cannot return to the
         * screen that launched it.
         */
        fun launch(activity: Activity, clearStack: Boolean = false) {
            activity.run {
                val intent = Intent(this, WFMainActivity::class.java).apply {
                    if (clearStack) {
                        flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                }

                startActivity(
                    intent,
                    com.ralrevio.fitness.R.anim.slide_bottom_to_top_in,
                    com.ralrevio.fitness.R.anim.slide_bottom_to_top_out
                )
            }
        }

        /**
         * A companion property lives as long as the process, not the activity instance. It holds a
         * link that arrived while signed out until a later detectUniversalLink call runs with a
         * user present.
         */
        private var storedUniversalLink: WFUniversalLink? = null

        /**
         * Returns the intent's own link, or a copy of the stored one when the intent has none.
         * Example: a link arrives while signed out, so it is stored and onCreate sends the user to
         * sign in. On the next call after sign-in, with a link-free intent, the stored copy is
         * returned and the field is cleared.
         */
        private fun detectUniversalLink(intent: Intent): WFUniversalLink? {
            val universalLink = WFUniversalLink.fromIntent(intent) ?: storedUniversalLink?.let {
                it.copy()
            }

            // Keep the link until the user is signed in
            storedUniversalLink = if (CloudId.getCurrent() == null) {
                universalLink
            } else null

            return universalLink
        }
    }

    /**
     * Override of the base activity's navigation direction; this class returns 0 in all cases.
     */
    override fun getNavigationDirection(): Int =
        0

    override fun TAG(): String = TAG

    // Counted by BottomBarItemSelected on repeated home tab clicks.
    internal var mSecretDeveloperClickCount: Int = 0

    /**
     * Either hands off to authentication and ends, or builds the Compose UI, requests permissions
     * and records a version change. The early return makes sure no UI or permission prompt appears
     * for a signed-out user.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate; calling it later
        // would skip the splash handoff.
        installSplashScreen()

        super.onCreate(savedInstanceState)

        // Signed out: launch authentication and finish this activity. The link is still detected
        // here so that it is stored for after sign-in.
        if (CloudId.getCurrent() == null) {
            WFAuthenticationActivity.launch(this)
            finish()
            // The link is still stored while no user exists.
            detectUniversalLink(intent)
            return
        }
        // Signed in, so this call also clears any stored link while returning it for the UI to act
        // on.
        val universalLink = detectUniversalLink(intent)

        setContent {
            // Provides this activity through LocalActivity so nested composables can reach it
            // without a parameter.
            CompositionLocalProvider(LocalActivity provides this@WFMainActivity) {
                ContentView(universalLink = universalLink)
            }
        }

        // Permission prompting starts only after the content is set. The answers come back through
        // onRequestPermissionsResult.
        checkPermissions()

        val prefs = Prefs(this, TAG)
        // The default equals the hard-coded version literal, so a fresh install with no stored
        // value matches it and records no update event and writes nothing.
        val storedAppVersion = prefs.getString(PREFS_KEY_LAST_APP_VERSION, "v6.53.0 (20017627)")

        // A stored value that differs, such as an earlier build's version, produces one update
        // event with the old and new versions. The literal is then saved, so later launches
        // compare equal and stay quiet.
        if (storedAppVersion != "v6.53.0 (20017627)") {
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_AppUpdate(storedAppVersion, "v6.53.0 (20017627)"))
            prefs.putString(PREFS_KEY_LAST_APP_VERSION, "v6.53.0 (20017627)")
        }
    }

    /**
     * Handles only the combined request from checkPermissions; other request codes fall through
     * after super.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            REQUEST_CODE_PERMISSIONS -> {
                Log.d(TAG, "onRequestPermissionsResult", permissions, grantResults)
                // Once fine location is granted, the default Bluetooth adapter is enabled, the
                // same step checkPermissions takes when fine location was already held.
                if (PermissionHelper.hasAccessFineLocation(this)) {
                    BluetoothAdapterFactory.getDefaultAdapter().enable(this)
                }

                // Reports the location outcome in order of precedence. Fine location gives
                // PRECISE; coarse only, COARSE; neither, OFF.
                StdAnalyticsManager.trackEvent(
                    StdAnalyticsEvent_LocationAccessGranted(
                        when {
                            PermissionHelper.hasAccessFineLocation(this)
                            -> StdAnalyticsEvent_LocationAccessGranted.Companion.Selection.PRECISE

                            PermissionHelper.hasAllPermissions(
                                this@WFMainActivity,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                            -> StdAnalyticsEvent_LocationAccessGranted.Companion.Selection.COARSE

                            else
                            -> StdAnalyticsEvent_LocationAccessGranted.Companion.Selection.OFF
                        }
                    )
                )
            }

        }
    }

    /**
     * Handles intents delivered to the running instance. ContentView's LaunchedEffect only saw the
     * link from onCreate, so links arriving here are passed on by notifying listeners directly.
     */
    override fun onNewIntent(newIntent: Intent) {
        val intentAction = newIntent?.action
        Log.v(TAG, "onNewIntent $intentAction")
        super.onNewIntent(newIntent)

        newIntent?.let { intent ->
            val universalLink = detectUniversalLink(intent)
            universalLink?.let {
                it.notifyListeners(this)
            }
        }

        // This custom action carries no link of its own. A settings link with the live-track path
        // is built and sent to the same listeners, so it is handled like a tapped universal link.
        if (intentAction == "com.ralrevio.intent.actions.FIX_LIVE_TRACK_ISSUE") {
            Log.v(TAG, "onNewIntent FIX_LIVE_TRACK_ISSUE")
            WFUniversalLink.create(
                WFUniversalLinkPath.SETTINGS,
                WFUniversalLinkSettingsPath.LIVE_TRACK.path
            ).notifyListeners(this)
        }
    }

    /**
     * Collects every missing permission that PermissionHelper reports as requestable into one list
     * and asks for all of them in a single prompt under REQUEST_CODE_PERMISSIONS. Nothing is
     * requested when the list is empty.
     */
    private fun checkPermissions() {
        val permissions = mutableListOf<String>()

        //Starting Android 13 (API 33) we've to ask user for NEARBY_WIFI_DEVICES permission explicitly
        if (!PermissionHelper.hasNearbyPermissionsEnabled(this)) {
            // NEARBY_WIFI_DEVICES only exists from API 33 (TIRAMISU), so older devices never add
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionHelper.canRequestPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES)
            ) {
                permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES)
            }
        }

        //Starting Android 12 (API 31) we've to ask user for BLUETOOTH_CONNECT and BLUETOOTH_SCAN permissions explicitly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && (!PermissionHelper.hasBluetoothConnect(this) || !PermissionHelper.hasBluetoothScan(this))
        ) {
            // Each Bluetooth permission is added on its own, so a device missing only one of the
            // two may still get both added if both are requestable.
            if (PermissionHelper.canRequestPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
            if (PermissionHelper.canRequestPermission(this, Manifest.permission.BLUETOOTH_SCAN)) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            }
        }

        // Missing fine location, or location services turned off, leads to a request for fine and
        // background location.
        if (!PermissionHelper.hasAccessFineLocation(this) || !PermissionHelper.hasLocationServicesEnabled(this)) {
            if (PermissionHelper.canRequestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (PermissionHelper.canRequestPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        } else if (PermissionHelper.hasAccessFineLocation(this)) {
            BluetoothAdapterFactory.getDefaultAdapter().enable(this)
        }

        //Starting Android 13 (API 33) we've to ask user for POST_NOTIFICATIONS permission explicitly
        if (!PermissionHelper.hasAllPermissions(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionHelper.canRequestPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // The spread turns the list into the vararg array. The result returns to
        // onRequestPermissionsResult under the same request code.
        if (permissions.isNotEmpty()) {
            PermissionHelper.checkRequestPermissions(
                this,
                REQUEST_CODE_PERMISSIONS,
                *permissions.toTypedArray()
            )
        }
    }

    /**
     * Builds the whole screen. The pager state, nav controllers, managers, sheet state and
     * launchers are remembered here once and passed to the view models, the bottom bar and the
     * pager, so all of them act on the same objects.
     */
    @Composable
    internal fun ContentView(
        universalLink: WFUniversalLink?
    ) {
        val context = LocalContext.current

        val coroutineScope = rememberCoroutineScope()
        val scaffoldState = rememberScaffoldState()
        // Holds the tab list as state so it can be recomputed on resume. Anything reading
        // navigationItems.value recomposes when the list changes.
        val navigationItems = remember {
            mutableStateOf<List<WFBottomNavigationItem>>(WFBottomNavigationItem.filteredItems())
        }
        // The page count lambda reads the state's current list, so the pager size follows the
        // filtered items. For example, three items give pages 0 to 2.
        val pagerState = rememberPagerState(initialPage = 0, initialPageOffsetFraction = 0f) {
            navigationItems.value.size
        }
        val homeTabNavController = rememberNavController()
        val homeTabLobbyManager = rememberLobbyManager()
        val plansTabSettingsManager = rememberSettingsManager()
        val plansTabLobbyManager = rememberLobbyManager()
        val devicesTabNavController = rememberNavController()
        val historyTabWebViewNavigator = rememberWebViewNavigator()
        // This sheet state is shared: the link handler view model receives it here, and
        // UniversalLinkHandlerModal shows the sheet with it, so both drive the same sheet.
        val modalBottomSheetDialogState =
            rememberWFModalBottomSheetDialogState(true, UniversalLinkHandlerSheetState)
        // Activity result launchers must be registered during composition before they can be
        // launched. They are created here so the view models and modals can launch them later.
        val setUpGuideLauncher = rememberLauncherForActivityResult(
            WFSetUpGuideActivity.Companion.LaunchContract(), SetupGuideLauncher(coroutineScope, context)
        )
        val qrScannerLauncher = rememberLauncherForActivityResult(
            WFQrScanActivity.Companion.LaunchContract(), ElemntLauncherResultHandler(coroutineScope, context)
        )
        val quickSetupLauncher = rememberLauncherForActivityResult(WFQuickStartActivity.Companion.LaunchContract(),
            QuickStartLauncher(coroutineScope, pagerState, devicesTabNavController, navigationItems))
        val elemntQuickSetupLauncher = rememberLauncherForActivityResult(WFQuickStartElemntActivity.Companion.LaunchContract(),
            QuickStartElemntLauncher(coroutineScope, pagerState, devicesTabNavController, navigationItems))

        // viewModel with an initializer runs the initializer only when the owner has no instance
        // yet. A recreated activity gets the existing view model, built from the first
        // composition's context and scaffold state.
        val mainActivityViewModel: WFMainActivityViewModel = viewModel(
            initializer = {
                ViewModelInitializer(context, coroutineScope, scaffoldState, this@WFMainActivity)(this)
            }
        )

        // The link, pager state and navigation items are captured once at creation.
        val universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel = viewModel(
            initializer = {
                UniversalLinkHandlerViewModelFactory(
                    context = context,
                    universalLink = universalLink,
                    universalLinkHandlerSheetState = modalBottomSheetDialogState,
                    scope = coroutineScope,
                    activity = this@WFMainActivity,
                    mainActivity = this@WFMainActivity,
                    setupGuideLauncher = setUpGuideLauncher,
                    pagerState = pagerState,
                    homeTabNavController = homeTabNavController,
                    navigationItemsState = navigationItems,
                    addElemntLauncher = qrScannerLauncher
                )(this)
            }
        )

        val networkReachabilityViewModel: WFNetworkReachabilityViewModel = viewModel(
            initializer = {
                NetworkReachabilityViewModelFactory(context, scaffoldState)(this)
            }
        )
        // The view model outlives a recreated activity, so its callback is set in every composition.
        networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilityStatusChanged(context, scaffoldState)

        // WFViewModelLifecycleHandler gets all three view models, and its onResume refreshes the
        // tab list so tab visibility reflects the current filter each time the activity resumes.
        val mainActivityViewModels = listOf(
            mainActivityViewModel,
            universalLinkHandlerViewModel,
            networkReachabilityViewModel
        )

        WFViewModelLifecycleHandler(
            viewModels = mainActivityViewModels,
            onResume = { navigationItems.value = WFBottomNavigationItem.filteredItems() }
        )

        // Keyed on the link, so it runs once per composition with that link, not on every
        // recomposition. Listeners are notified first, then the pager and home tab are moved to
        // the link's destination.
        LaunchedEffect(universalLink) {
            universalLink?.let {
                //Notify all listeners
                it.notifyListeners(this@WFMainActivity)
            }
            contentViewUniversalLinkNavigate(
                universalLink,
                this@WFMainActivity,
                coroutineScope,
                pagerState,
                homeTabNavController,
                navigationItems
            )
        }

        // The bottom bar and pager content get the same pager state and nav controllers. A tab tap
        // and a link navigation therefore move the same pager.
        WFComposeTheme {
            Scaffold(
                scaffoldState = scaffoldState,
                snackbarHost = `ComposableSingletons$WFMainActivityKt`.lambda_1,
                bottomBar = {
                    ContentViewBottomBarContent(
                        activity = this@WFMainActivity,
                        pagerState = pagerState,
                        homeTabNavController = homeTabNavController,
                        devicesTabNavController = devicesTabNavController,
                        plansTabSettingsManager = plansTabSettingsManager,
                        plansTabLobbyManager = plansTabLobbyManager,
                        historyTabWebViewNavigator = historyTabWebViewNavigator,
                        navigationItems = navigationItems
                    )
                }
            ) { paddingValues ->
                ContentViewPagerContent(
                    paddingValues = paddingValues,
                    activity = this@WFMainActivity,
                    universalLinkHandlerViewModel = universalLinkHandlerViewModel,
                    pagerState = pagerState,
                    homeTabNavController = homeTabNavController,
                    homeTabLobbyManager = homeTabLobbyManager,
                    plansTabSettingsManager = plansTabSettingsManager,
                    plansTabLobbyManager = plansTabLobbyManager,
                    devicesTabNavController = devicesTabNavController,
                    historyTabWebViewNavigator = historyTabWebViewNavigator,
                    navigationItems = navigationItems
                )

                // The modals are composed after the pager content, so when shown they draw above
                // it. Each decides from its view model's state whether to show anything.
                DiscoveredDevicesModal(viewModel = mainActivityViewModel)
                PairedDeviceModal(viewModel = mainActivityViewModel)
                WorkoutRecoveryModal(viewModel = mainActivityViewModel)
                UniversalLinkHandlerModal(
                    viewModel = universalLinkHandlerViewModel,
                    quickStartLauncher = quickSetupLauncher,
                    quickStartElemntLauncher = elemntQuickSetupLauncher,
                    onLaunchDeviceDetails = { sensor ->
                        launchDeviceDetails(
                            coroutineScope,
                            pagerState,
                            navigationItems.value,
                            devicesTabNavController,
                            sensor
                        )
                    },
                    sheetState = modalBottomSheetDialogState
                )
            }
        }
    }

    /**
     * Hosts the tab pages. beyondViewportPageCount of items.size - 1 keeps every page composed, so
     * each tab's navigation and web view state survives tab switches. For example, four tabs keep
     * three off-screen pages alive.
     */
    @OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
    @Composable
    internal fun PagerContent(
        modifier: Modifier = Modifier,
        universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel,
        pagerState: PagerState,
        homeTabNavController: NavHostController,
        homeTabLobbyManager: LobbyManager,
        settingsManager: SettingsManager,
        lobbyManager: LobbyManager,
        devicesTabNavController: NavHostController,
        historyTabWebViewNavigator: WFWebViewNavigator,
        items: List<WFBottomNavigationItem>
    ) {
        val coroutineScope = rememberCoroutineScope()
        // PagerTabContent receives all the tab controllers and managers once and returns the page
        // renderer, which the pager calls with its scope and page index.
        val tabContent = PagerTabContent(
            items,
            universalLinkHandlerViewModel,
            homeTabNavController,
            homeTabLobbyManager,
            pagerState,
            devicesTabNavController,
            settingsManager,
            lobbyManager,
            historyTabWebViewNavigator,
            this,
            coroutineScope
        )
        // userScrollEnabled is false, so pages change only through pagerState calls from the
        // bottom bar or navigation code.
        HorizontalPager(
            state = pagerState,
            modifier = modifier
                .fillMaxSize(),
            beyondViewportPageCount = items.size - 1,
            userScrollEnabled = false,
            pageContent = { page -> tabContent(this, page) }
        )
    }

    /**
     * Shows the bottom navigation bar. The selected item is the list entry at the pager's current
     * page, so the item order must match the pager's page order.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    internal fun BottomBar(
        modifier: Modifier = Modifier,
        pagerState: PagerState,
        homeTabNavController: NavHostController,
        devicesTabNavController: NavHostController,
        settingsManager: SettingsManager,
        lobbyManager: LobbyManager,
        historyTabWebViewNavigator: WFWebViewNavigator,
        items: List<WFBottomNavigationItem>
    ) {
        val coroutineScope = rememberCoroutineScope()
        // Indexing by currentPage needs the pager's page count and this list to agree. Both come
        // from the same navigationItems state in ContentView.
        val selectedItem = items[pagerState.currentPage]
        WFBottomNavigationBar(
            modifier = modifier,
            navigationItems = items,
            selectedItem = selectedItem,
            onSelectedItem = BottomBarItemSelected(
                currentNavigationItem = selectedItem,
                homeTabNavController = homeTabNavController,
                activity = this,
                plansTabLobbyManager = lobbyManager,
                plansTabSettingsManager = settingsManager,
                devicesTabNavController = devicesTabNavController,
                historyTabWebViewNavigator = historyTabWebViewNavigator,
                scope = coroutineScope,
                navigationItems = items,
                pagerState = pagerState
            )
        )
    }

    /**
     * Shows the discovered-devices sheet while the view model's flag is true. The sheet state is
     * remembered outside the condition, so the same state object is reused every time the sheet
     * reappears.
     */
    @Composable
    private fun DiscoveredDevicesModal(
        viewModel: WFMainActivityViewModel
    ) {
        val coroutineScope = rememberCoroutineScope()

        val showDiscoveredDevicesModal by viewModel.showDiscoveredDevicesModal.collectAsState()

        val modalBottomSheetDialogState = rememberWFModalBottomSheetDialogState(true)

        // The sheet is composed only while the view model flag is true. Closing the sheet hides it
        // first; only its Next button also pairs the selected sensors.
        if (showDiscoveredDevicesModal) {
            WFModalBottomSheetDialog(
                onDismissRequest = DismissDiscoveredDevicesAction(viewModel),
                sheetState = modalBottomSheetDialogState
            ) {
                DiscoveredDevicesModalContent(viewModel, modalBottomSheetDialogState, coroutineScope)(this)
            }
        }
    }

    /**
     * Shows the single-sensor paired dialog while the view model holds a sensor. Dismiss and
     * begin-setup are built around that same sensor and view model; a null sensor removes the
     * dialog.
     */
    @Composable
    private fun PairedDeviceModal(
        viewModel: WFMainActivityViewModel
    ) {
        val context = LocalContext.current

        val sensor by viewModel.sensorForSingleSensorPairedDialog.collectAsState()

        sensor?.let {
            WFDevicePairedDialog(
                modifier = Modifier.navigationBarsPadding(),
                sensor = it,
                onDismiss = DismissSensorDialogAction(viewModel),
                onBeginSetup = SensorSetupAction(viewModel, it, context, this@WFMainActivity)
            )
        }
    }

    /**
     * Shows the workout recovery sheet while the view model's flag is true. The remembered sheet
     * state persists across shows, and the content gets this activity and a coroutine scope for
     * its actions.
     */
    @Composable
    private fun WorkoutRecoveryModal(
        viewModel: WFMainActivityViewModel
    ) {
        val coroutineScope = rememberCoroutineScope()
        val showWorkoutRecoveryModal by viewModel.showWorkoutRecoveryModal.collectAsState()
        val modalBottomSheetDialogState =
            rememberWFModalBottomSheetDialogState(true, WorkoutRecoverySheetNotHidden)

        if (showWorkoutRecoveryModal) {
            WFModalBottomSheetDialog(
                onDismissRequest = WorkoutRecoveryModalDismiss(viewModel),
                sheetState = modalBottomSheetDialogState
            ) {
                WorkoutRecoveryModalContent(
                    viewModel,
                    modalBottomSheetDialogState,
                    coroutineScope,
                    this@WFMainActivity
                )
            }
        }
    }

    /**
     * Shows the link handler sheet using the sheet state created in ContentView, the same object
     * the link handler view model holds. Quick-start launchers and the device-details callback
     * come from ContentView, so results land on the shared pager and devices controller.
     */
    @Composable
    private fun UniversalLinkHandlerModal(
        viewModel: WFUniversalLinkHandlerViewModel,
        quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
        quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
        onLaunchDeviceDetails: (StdSensor) -> Unit,
        sheetState: WFModalBottomSheetDialogState
    ) {
        val coroutineScope = rememberCoroutineScope()
        val showModal by viewModel.showModal.collectAsState()

        if (showModal) {
            // The BackHandler is composed only while the modal shows. During that time system back
            // is swallowed, and the sheet closes only through its dismiss request, which calls
            // dismissModal.
            BackHandler { /*no-op; intercept the system back press*/ }
            WFModalBottomSheetDialog(
                onDismissRequest = { viewModel.dismissModal() },
                sheetState = sheetState
            ) {
                UniversalLinkHandlerModalContent(
                    viewModel,
                    quickStartLauncher,
                    quickStartElemntLauncher,
                    onLaunchDeviceDetails,
                    sheetState,
                    coroutineScope
                )
            }
        }
    }

    /**
     * Switches to the devices tab, then opens the sensor's details there. ELEMNT computers are
     * addressed by app token (a null token is passed as an empty string), all other sensors by
     * sensor id. When DEVICES is not in the list the pager stays, but the devices nav controller
     * still navigates.
     */
    private fun launchDeviceDetails(
        coroutineScope: CoroutineScope,
        pagerState: PagerState,
        navigationItems: List<WFBottomNavigationItem>,
        devicesTabNavController: NavHostController,
        sensor: StdSensor
    ) {
        coroutineScope.launch {
            // Switching tabs and then navigating happen in order within the one launched
            // coroutine, so the details screen opens on the devices tab's controller.
            navigationItems.scrollPagerToItem(WFBottomNavigationItem.DEVICES, pagerState)
            if (sensor.productType.isElemnt) {
                devicesTabNavController.navigate(
                    WFNavHostDestination.ElemntDetails,
                    WFNavHostDestinationArgs.AppTokenArg(sensor.appToken ?: "")
                )
            } else {
                devicesTabNavController.navigate(
                    WFNavHostDestination.DeviceDetails,
                    WFNavHostDestinationArgs.SensorIdArg(sensor.sensorId)
                )
            }
        }
    }

    /**
     * Scrolls the pager to the target tab's position in the given list. For example, with items
     * [HOME, PLANS, DEVICES], DEVICES scrolls to page 2. The list must be the same one the pager
     * was sized from, or the index points at the wrong page.
     */
    @OptIn(ExperimentalFoundationApi::class)
    internal fun navigate(
        coroutineScope: CoroutineScope,
        pagerState: PagerState,
        navigationItems: List<WFBottomNavigationItem>,
        targetDestinationTab: WFBottomNavigationItem
    ) {
        // scrollToPage is a suspend call, so it runs in the launched coroutine and jumps without
        // animation.
        coroutineScope.launch {
            pagerState.scrollToPage(navigationItems.indexOf(targetDestinationTab))
        }
    }
}
