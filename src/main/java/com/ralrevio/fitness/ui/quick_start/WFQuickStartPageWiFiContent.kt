/*
 * Quick-start page that connects the sensor to Wi-Fi through a WFWifiSelectViewModel keyed by
 * sensor name. A scrolling column shows the saved network with a forget dialog, the scanned
 * networks and a join-other-network entry, while the bottom actions stay pinned below it. Picking
 * a network, or joining another one, opens a bottom sheet driven by two local states. With a saved
 * network the user continues. Without one, they get a support-article button and, where the sensor
 * allows, a skip prompt leading to the firmware-update page.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.fitness.R
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.extensions.noRippleClickable
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.view.WFWifiJoinBottomSheetContent
import com.ralrevio.fitness.utils.canSkipWifiSetup
import com.ralrevio.fitness.viewmodel.WFQuickStartActivityViewModel
import com.ralrevio.fitness.viewmodel.WFWifiSelectViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import kotlinx.coroutines.launch
import kotlin.collections.listOf

/**
 * Snackbar slot value wrapping WFSnackBarHost for a SnackbarHostState argument.
 */
private val snackbarHost = @Composable { it: SnackbarHostState -> WFSnackBarHost(hostState = it) }
/**
 * Close icon: the close drawable at the theme icon size, tinted with the primary text color, with
 * the Close string as its description.
 */
private val closeIcon = @Composable { Image(painterResource(id = R.drawable.ic_close), stringResource(id = R.string.Close), Modifier.size(
            WahooTheme.dimens.iconSize), colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)) }
// Header text depends on whether a network scan is in progress
private val networksHeader = @Composable { it: Boolean -> WFHeader(modifier = Modifier.fillMaxWidth(), text = stringResource(id = if (it) R.string.Searching_nearby_networks else R.string.Setup_wifi_available_networks), paddingValues = wfHeaderPadding(0.dp)) }
/**
 * Row for joining an unlisted network: the join-other-network title and a chevron, with no click
 * handler of its own.
 */
private val joinOtherNetworkItem = @Composable { WFIconTitleDetailItem(
        title = stringResource(id = R.string.Setup_wifi_join_other_network_sentence_cased_ellipses),
        showChevron = true
      ) }

private const val LINK_WIFI_HELP = "https://support.vendor.example/hc/en-us/articles/19206720317202"

@Composable
fun WFQuickStartPageWiFiContent(
    modifier: Modifier = Modifier,
    viewModel: WFQuickStartActivityViewModel,
    navController: NavHostController,
    onExit: () -> Unit,
) {
    val activity: ComponentActivity = LocalActivity.current

    val scaffoldState = rememberScaffoldState()
    // Created here so the top bar and the scrolling content column share one ScrollState.
    val scrollState = rememberScrollState()

    // Keyed by the sensor name, so each sensor gets its own WFWifiSelectViewModel within the view
    // model owner. The factory lambda runs only when no instance exists for that key, and the view
    // model is kept when the activity is recreated, so the callback is set on it in every
    // composition and finishes the current activity.
    val wifiSelectViewModel: WFWifiSelectViewModel =
        viewModel(key = viewModel.sensor.name) {
            WFWifiSelectViewModel(viewModel.sensor, onSensorConnectionLost = FinishActivityAction(activity))
        }.also { it.onSensorConnectionLost = FinishActivityAction(activity) }

    // Back calls onExit, the same as the close icon, instead of popping to the previous page.
    BackHandler {
        onExit()
    }

    WFViewModelLifecycleHandler(
        viewModels = listOf(wifiSelectViewModel),
    )

    Scaffold(
        modifier = Modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(scrollState = scrollState, onExit = onExit) },
        snackbarHost = { SnackbarHost(it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { innerPadding ->
        Content(
            modifier = modifier.padding(innerPadding),
            viewModel = viewModel,
            wifiSelectViewModel = wifiSelectViewModel,
            scrollState = scrollState,
            navController = navController,
        )
    }

}

/**
 * Top bar with no up arrow, a left-aligned empty title and the exit icon as its only action. It
 * receives the ScrollState that the content column scrolls with.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    scrollState: ScrollState,
    onExit: () -> Unit,
) {
    WFScrollableTopAppBar(
        modifier,
        title = "",
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4,
        ),
        centerAlignTitle = false,
        scrollState = scrollState,
    ) {
        CompositionLocalProvider(
            LocalRippleConfiguration provides RippleConfiguration(
                color = WahooTheme.colors.primaryStatesSelected,
            )
        ) {
            TopAppBarExitIcon(onExit = onExit)
        }
    }

}

/**
 * Scrolling body, pinned bottom actions and the join-network sheet. Its local state is the id of a
 * picked network, a flag for joining another network, and a tap counter for the Wi-Fi icon.
 */
@Composable
private fun Content(
    modifier: Modifier = Modifier,
    viewModel: WFQuickStartActivityViewModel,
    wifiSelectViewModel: WFWifiSelectViewModel,
    scrollState: ScrollState,
    navController: NavHostController,
) {
    val coroutineScope = rememberCoroutineScope()

    // Id of the network picked from the scan list, or null when none is picked. The sheet opens
    // when either this or showJoinWifiModal is set. This id goes to the sheet as wifiId, and it is
    // null when the user is joining another network.
    var joinWifiSsid: Int? by remember { mutableStateOf<Int?>(null) }
    var showJoinWifiModal by remember { mutableStateOf(false) }
    // Counts taps on the Wi-Fi icon and is reset on every tenth tap.
    var clickCount10x by remember { mutableIntStateOf(0) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The weight gives this column the height left after BottomActions. Only the network list
        // scrolls, and the actions stay visible.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Box(
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeXXLg)
                    .background(WahooTheme.colors.infoMain.copy(alpha = 0.2f), CircleShape)
                    .circleLayout()
                    // Ten taps on the icon jump to the QuickStartFwu page on alpha-plus app profiles
                    .noRippleClickable {
                        // The count is incremented before the test, so the tenth tap makes it 10
                        // and passes > 9. It resets before the profile check, so on other profiles
                        // every tenth tap is ignored and counting starts over.
                        if (++clickCount10x > 9) {
                            clickCount10x = 0
                            if (!CruxAppProfileType.isAlphaPlus(StdCfgApp.getAppProfile(null))) return@noRippleClickable
                            navController.navigate(
                                destination = WFNavHostDestination.QuickStartFwu,
                                args = WFNavHostDestinationArgs.None,
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    modifier = Modifier.size(WahooTheme.dimens.iconSizeXLg),
                    painter = painterResource(id = R.drawable.ic_wifi_3),
                    contentDescription = stringResource(R.string.Connect_to_WiFi),
                    colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain),
                )
            }

            WFText(
                modifier = Modifier
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = stringResource(R.string.Connect_to_WiFi),
                fontWeight = WahooTheme.font.weight.fontWeightsBold,
                fontSize = WahooTheme.font.size.fontSizeLg,
            )

            WFText(
                modifier = Modifier
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingMd,
                        bottom = WahooTheme.dimens.verticalPaddingLg,
                    ),
                text = stringResource(R.string.WiFi_Stay_connected_description),
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )

            SavedNetworkContent(
                modifier = Modifier.applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = wifiSelectViewModel,
            )

            // A picked network's id is stored in joinWifiSsid, which opens the join sheet below.
            AvailableNetworksContent(
                modifier = Modifier.applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = wifiSelectViewModel,
            ) { ssid -> joinWifiSsid = ssid }

            JoinOtherNetworkContent(
                modifier = Modifier
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg),
                onJoinOtherNetwork = {
                    viewModel.sensor.getProcessor(StdBoltWifiProcessor::class.java)?.let {
                        // The sheet opens only when the sensor has a StdBoltWifiProcessor. Without
                        // one, the tap does nothing.
                        showJoinWifiModal = true
                    }
                },
            )

            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
        }

        BottomActions(
            modifier = Modifier
                .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                )
                ,
            viewModel = viewModel,
            wifiSelectViewModel = wifiSelectViewModel,
            navController = navController,
        )
    }

    // The sheet stays composed while either state is set. Dismissing it by drag or by tapping
    // outside clears both at once.
    if (showJoinWifiModal || joinWifiSsid != null) {
        val sheetState = rememberWFModalBottomSheetDialogState(
            confirmValueChange = { true },
        )

        WFModalBottomSheetDialog(
            onDismissRequest = {
                showJoinWifiModal = false
                joinWifiSsid = null
            },
            sheetState = sheetState,
            content = {
                WFWifiJoinBottomSheetContent(
                    sensor = viewModel.sensor,
                    wifiId = joinWifiSsid,
                    onDismissModal = { _ ->
                        coroutineScope.launch { sheetState.hide() }.invokeOnCompletion {
                            // Runs once the hide coroutine completes or is cancelled. State is
                            // cleared only if the sheet is really hidden, so the sheet leaves
                            // composition only after it has slid away.
                            if (!sheetState.isVisible) {
                                if (showJoinWifiModal) showJoinWifiModal = false
                                if (joinWifiSsid != null) joinWifiSsid = null
                            }
                        }
                    },
                )
            },
        )
    }

}

/**
 * Connected section, shown with animation only while savedNetwork is non-null, plus the forget
 * confirmation dialog.
 */
@Composable
private fun SavedNetworkContent(
    modifier: Modifier = Modifier,
    viewModel: WFWifiSelectViewModel,
) {
    val savedNetwork = viewModel.savedNetwork.collectAsState()

    val showForgetState = remember { mutableStateOf(false) }
    // Delegates to showForgetState. The same MutableState is passed to SavedNetworkRow, so a write
    // made through either one reaches the dialog check below.
    var showForget by showForgetState

    WFAnimatedVisibility(
        modifier = modifier,
        visible = savedNetwork.value != null,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            WFHeader(
                text = stringResource(R.string.Connected),
                paddingValues = wfHeaderPadding(0.dp),
            )

            WFCard(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column {
                    SavedNetworkRow(savedNetwork, viewModel, showForgetState)
                }
            }

            Spacer(
                modifier = Modifier.padding(
                    bottom = WahooTheme.dimens.verticalPaddingXLg,
                )
            )

        }
    }

    // Forget confirmation, with the confirm text in the error color. Confirm forgets whatever
    // network is saved at that moment, or does nothing if it has become null. Every button closes
    // the dialog.
    if (showForget) {
        val wifiForgetWarningColor = WahooTheme.colors.errorMain
        WFAlertDialog(
            title = stringResource(R.string.settings_Forget_network_q),
            description = stringResource(R.string.Forget_wifi_alert_message),
            confirmText = stringResource(R.string.Forget),
            confirmTextColor = wifiForgetWarningColor,
            onConfirm = {
                savedNetwork.value?.let { viewModel.forgetNetwork(it) }
                showForget = false
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = {
                showForget = false
            },
            onDismiss = {
                showForget = false
            },
        )
    }

}

/**
 * Scanned-network list. A progress bar shows above the card while showBusyOverlay is true. The
 * card content crossfades on the same flag, and animateContentSize smooths height changes. A
 * picked network's id goes out through onJoinWifi.
 */
@Composable
private fun AvailableNetworksContent(
    modifier: Modifier = Modifier,
    viewModel: WFWifiSelectViewModel,
    onJoinWifi: (Int) -> Unit,
) {
    val showBusyOverlay = viewModel.showBusyOverlay.collectAsState()
    val availableNetworks = viewModel.availableNetworks.collectAsState()

    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        Crossfade(
            targetState = showBusyOverlay.value,
            label = "",
        ) { busy ->
            if (busy) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        }

        WFCard(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Crossfade(
                targetState = showBusyOverlay.value,
                label = "",
                modifier = Modifier.animateContentSize(),
            ) {
                // AvailableNetworksStateContent returns a function, which is called here with the
                // busy flag from the crossfade.
                AvailableNetworksStateContent(availableNetworks, viewModel, onJoinWifi)(it)
            }

        }
    }

}

/**
 * A full-width flat button inside a card, with no content padding and square corners. Its click
 * goes straight to onJoinOtherNetwork.
 */
@Composable
private fun JoinOtherNetworkContent(
    modifier: Modifier = Modifier,
    onJoinOtherNetwork: () -> Unit,
) {

    WFCard(
        modifier = modifier.fillMaxWidth(),
    ) {

        WFButton(
            onClick = { onJoinOtherNetwork() },
            style = WFButtonStyle.FLAT,
            contentPadding = PaddingValues(),
            shape = RoundedCornerShape(0.dp),
            content = {
                WFText(
                    text = stringResource(R.string.Join_other_network),
                )
            },
        )

    }

}

/**
 * Pinned actions that crossfade on whether a saved network exists. When one does, Continue runs
 * BottomActionsNavigateAction. Otherwise there is a support-article text button and, if the sensor
 * permits, a Skip button that opens a confirmation.
 */
@Composable
private fun BottomActions(
    modifier: Modifier = Modifier,
    viewModel: WFQuickStartActivityViewModel,
    wifiSelectViewModel: WFWifiSelectViewModel,
    navController: NavHostController,
) {
    val context = LocalContext.current
    val savedNetwork = wifiSelectViewModel.savedNetwork.collectAsState()
    var showSkipWifiPrompt = remember { mutableStateOf(false) }

    Crossfade(
        modifier = modifier,
        targetState = savedNetwork.value != null,
        label = "",
    ) {
        if (it) {
            WFButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.Continue),
                onClick = BottomActionsNavigateAction(navController),
                shape = RoundedCornerShape(50),
            )
        } else {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The label names the network from the processor's wifi status when known. If the
                // sensor has no StdBoltWifiProcessor, no status or no ssid, the safe calls give
                // null and the generic problems-connecting text is used.
                TextButton(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(50),
                    onClick = OpenSupportArticleAction(context),
                    content = {
                        val ssid = viewModel.sensor.getProcessor(StdBoltWifiProcessor::class.java)?.wifiStatus?.ssid
                        val text = if (ssid == null) {
                            context.getString(R.string.WiFi_Problems_connecting)
                        } else {
                            context.getString(R.string.Still_unable_to_connect_to_x, ssid)
                        }
                        WFText(
                            text = text,
                        )
                    },
                )

                // Skip is offered only when canSkipWifiSetup() is true for the sensor. Otherwise
                // the user can only get help or join a network.
                if (viewModel.sensor.canSkipWifiSetup()) {
                    WFButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.Skip),
                        onClick = { showSkipWifiPrompt.value = true },
                        shape = RoundedCornerShape(50),
                        style = WFButtonStyle.SECONDARY,
                    )
                }

            }
        }
    }

    // Skip confirmation. Only the product type matched in the when gets a description, and every
    // other type passes null. Confirming goes to QuickStartFwu, the same page the hidden ten-tap
    // route opens. Cancel and dismiss only close the prompt.
    if (showSkipWifiPrompt.value) {
        WFAlertDialog(
            title = stringResource(id = R.string.onboarding_Skip_Wifi_setup),
            description = when (viewModel.sensor.productType) {
                ProductType.WAHOO_KICKR -> stringResource(id = R.string.onboarding_Skip_Wifi_setup_description_kickr)
                else -> null
            },
            confirmText = stringResource(id = R.string.Skip),
            onConfirm = {
                showSkipWifiPrompt.value = false
                navController.navigate(
                    destination = WFNavHostDestination.QuickStartFwu,
                    args = WFNavHostDestinationArgs.None,
                )
            },
            cancelText = stringResource(id = R.string.Cancel),
            onCancel = {
                showSkipWifiPrompt.value = false
            },
            onDismiss = {
                showSkipWifiPrompt.value = false
            }
        )
    }

}
