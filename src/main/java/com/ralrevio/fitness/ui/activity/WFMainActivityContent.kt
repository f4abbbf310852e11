/*
 * Lays out the main activity screen: a scaffold holding the bottom navigation bar, the tab content
 * and a snackbar host, with modal dialogs composed after it. The bar and the tab content get the
 * same pager state, nav controllers, managers and navigation item list, so both act on one shared
 * state. The universal-link modal gets a sensor callback that moves the pager to the devices tab
 * and opens a details screen in that tab's nav controller.
 */
package com.ralrevio.fitness.ui.activity

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFWebViewNavigator
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.mfe.lobby.LobbyManager
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.support.stdsensors.StdSensor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared as an extension on WFMainActivity so that the receiver can be passed to TabsContent as
 * the activity.
 */
@Suppress("FunctionName")
@Composable
internal fun WFMainActivity.MainActivityContent(
    scaffoldState: ScaffoldState,
    viewModel: WFMainActivityViewModel,
    systemUrl: WFUniversalLink?,
    universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    universalLinkHandlerSheetState: WFModalBottomSheetDialogState,
    pagerState: PagerState,
    homeTabNavController: NavHostController,
    devicesTabNavController: NavHostController,
    plansTabSettingsManager: SettingsManager,
    plansTabLobbyManager: LobbyManager,
    historyTabWebViewNavigator: WFWebViewNavigator?,
    navigationItems: MutableState<List<WFBottomNavigationItem>>,
    homeTabLobbyManager: LobbyManager,
    scope: CoroutineScope,
) {
    // BottomNavigationBar and TabsContent are called directly, and their return values fill the
    // bar and content slots. The snackbar colour depends on the exact message text: only
    // "Connected" and "Disconnected" get their fixed colours, and any other text uses the theme's
    // primary surface colour.
    Scaffold(
        modifier = Modifier
            .applyNavigationBarPaddingIfHasSoftKeys(),
        scaffoldState = scaffoldState,
        bottomBar = BottomNavigationBar(
            pagerState = pagerState,
            homeTabNavController = homeTabNavController,
            devicesTabNavController = devicesTabNavController,
            plansTabSettingsManager = plansTabSettingsManager,
            plansTabLobbyManager = plansTabLobbyManager,
            historyWebViewNavigator = historyTabWebViewNavigator,
            navigationItems = navigationItems
        ),
        snackbarHost = { data: SnackbarData ->
            val backgroundColor =
                when (data.message) {
                    "Connected" -> Color(0xFF056426)
                    "Disconnected" -> Color(0xFF851414)
                    else -> WahooTheme.colors.surfacePrimary
                }
            Snackbar(
                snackbarData = data,
                backgroundColor = backgroundColor,
                actionColor = Color(0xFFFEC85F)
            )
        },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = TabsContent(
            universalLinkHandlerViewModel = universalLinkHandlerViewModel,
            pagerState = pagerState,
            homeNavController = homeTabNavController,
            lobbyManager = homeTabLobbyManager,
            activety = this,
            plansSettingsManager = plansTabSettingsManager,
            plansLobbyManager = plansTabLobbyManager,
            devicesNavController = devicesTabNavController,
            historyWebViewNavigator = historyTabWebViewNavigator,
            navigationItems = navigationItems
        )
    )
    // The paired-device modal is composed in every case, whether or not a system URL was given.
    PairedDeviceModal(viewModel)
    // When the activity was given a system URL, the discovered-devices and workout-recovery modals
    // are left out, so only the paired-device and universal-link modals can show.
    if (systemUrl == null) {
        DiscoveredDevicesModal(viewModel)
        WorkoutRecoveryModal(viewModel)
    }
    // The arguments are passed by position, so their order has to match the modal's parameter
    // list.
    UniversalLinkHandlerModal(
        universalLinkHandlerViewModel,
        quickStartLauncher,
        quickStartElemntLauncher,
        { sensor: StdSensor ->
            scope.launch {
                // switch to the devices tab, then open the sensor's details there
                val devicesIndex = navigationItems.value.indexOf(WFBottomNavigationItem.DEVICES)
                // indexOf gives -1 when DEVICES is not in the current list. In that case the pager
                // stays where it is, but the details screen is still pushed onto the devices nav
                // controller. With items [HOME, DEVICES], for example, the index is 1.
                if (devicesIndex != -1) {
                    // scrollToPage is a suspending call, which is why this block runs in a
                    // coroutine launched from the scope.
                    pagerState.scrollToPage(devicesIndex)
                }
                // ELEMNT products open the ELEMNT details screen keyed by app token, while every
                // other product type opens the generic device details screen.
                if (sensor.productType.isElemnt()) {
                    devicesTabNavController.navigate(
                        WFNavHostDestination.ElemntDetails,
                        WFNavHostDestinationArgs.AppTokenArg(sensor.appToken ?: "")
                    )
                } else {
                    // Non-ELEMNT sensors are identified to the details screen by their sensor id.
                    devicesTabNavController.navigate(
                        WFNavHostDestination.DeviceDetails,
                        WFNavHostDestinationArgs.SensorIdArg(sensor.sensorId)
                    )
                }
            }
        },
        universalLinkHandlerSheetState
    )
}
