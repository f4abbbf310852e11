/*
 * Shows the firmware versions available for a sensor, or for a remote sensor reached through it,
 * and starts the firmware update for the version the user picks. The id-based entry point looks up
 * the sensor and passes it to the sensor-based entry point. That one creates a per-sensor
 * WFFirmwaresViewModel and a network reachability view model, then lays out a Scaffold whose top
 * bar and content share one ScrollState. MainContent collects the model's loading flag and its
 * three version lists, and shows a loading indicator until loading ends. After that it shows
 * either the grouped lists or a no-versions message. A tap goes through firmwareVersionClicked,
 * which may open a password dialog first, and then through launchFirmwareUpdate, which navigates
 * back before it launches WFFwuActivity.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.common.android.AppEnv
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTextFieldDialog
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFFwuActivity
import com.ralrevio.fitness.viewmodel.WFFirmwaresViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Used as the prefix of the firmware view model's key, so this screen's models are stored under
 * their own names in the view model store.
 */
private const val TAG = "WFSelectFirmwareView"

/**
 * Entry point for callers that hold only ids. It resolves them to sensor objects and then
 * delegates.
 */
@Composable
fun WFSelectFirmwareView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    sensorId: Int,
    remoteSensorId: CruxBoltSensorId? = null,
    updateProxy: Boolean = false,
    isActive: Boolean,
    isTabBarVisible: Boolean,
) {
    // If the manager has no sensor for this id, the composable returns at once and emits nothing.
    // The screen is then empty rather than failing.
    val sensor = StdSensorManager.get().getSensor(sensorId) ?: return
    // When no remoteSensorId is given, remoteSensor is null. The screen then works on the sensor
    // itself.
    val remoteSensor = remoteSensorId?.let { sensor.findRemoteSensor(it) }

    // Positional arguments select the StdSensor overload because the third argument is a StdSensor
    // and not an Int.
    WFSelectFirmwareView(
        modifier,
        navController,
        sensor,
        remoteSensor,
        updateProxy,
        isActive,
        isTabBarVisible,
    )
}

/**
 * Builds the view models, applies the system bar colours while active, and hosts the top bar and
 * content in a Scaffold.
 */
@Composable
fun WFSelectFirmwareView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    sensor: StdSensor,
    remoteSensor: StdRemoteSensor? = null,
    updateProxy: Boolean = false,
    isActive: Boolean,
    isTabBarVisible: Boolean,
) {
    //region Setup Objects
    val context = LocalContext.current
    // This ScaffoldState is shared by the Scaffold, the network reachability callback and
    // FirmwareVersionsContent, so all their snackbars appear in the same host.
    val scaffoldState = rememberScaffoldState()
    //endregion

    //region Setup ScrollState
    val scrollState = rememberScrollState()
    //endregion

    //region ViewModels
    val key = "$TAG-${sensor.name}"
    // The key is built only from TAG and the sensor name. Two screens for the same sensor name
    // therefore get the same model, whatever their remoteSensor or updateProxy.
    val model = viewModel<WFFirmwaresViewModel>(
        key = key,
        factory = viewModelFactory {
            // The initializer runs only when the store has no model under this key yet. A
            // recomposition or recreation that passes a different remoteSensor or updateProxy
            // leaves the stored model's values as they were.
            initializer {
                WFFirmwaresViewModel(
                    sensor,
                    remoteSensor,
                    updateProxy
                )
            }
        },
    )
    // This has no key, so there is one instance per view model store owner, also when the
    // activity is recreated. Its callback is therefore set again in every composition, with this
    // composition's context and scaffoldState.
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(factory = viewModelFactory {
        initializer {
            WFNetworkReachabilityViewModel(
                context,
                onNetworkReachabilityChanged = NetworkReachabilityCallback(
                    context,
                    scaffoldState
                )
            )
        }
    })
    networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilityCallback(context, scaffoldState)
    // Both view models are passed to the lifecycle handler in one list, so they are handled as a
    // pair.
    WFViewModelLifecycleHandler(
        viewModels = listOf(model, networkReachabilityViewModel),
    )
    //endregion

    //region Screen Setup
    if (isActive) {
        // Only the screen where isActive is true sets the system bar colours. An inactive
        // instance, for example one in a hidden tab, leaves them unchanged.
        WFFullScreenSystemBarsHandler(
            Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault,
        )
    }
    //endregion

    //region Main Layout
    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                modifier = Modifier,
                model = model,
                state = scrollState,
                controller = navController,
            )
        },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { paddingValues ->
        MainContent(
            modifier = Modifier
                .fillMaxWidth()
                .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                .padding(paddingValues),
            model = model,
            scaffoldState = scaffoldState,
            scrollState = scrollState,
            navController = navController,
            isTabBarVisible = isTabBarVisible,
        )
    }
    //endregion
}

//region TopAppBar
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFFirmwaresViewModel,
    state: ScrollState,
    controller: NavHostController,
) {
    // The context is used to resolve the remote sensor's display name.
    val context = LocalContext.current
    // The remote sensor's name is shown unless the proxy itself is being updated
    val title = model.remoteSensor?.takeIf { !model.updateProxy }
        ?.getDisplayName(context)
        ?: model.sensor.displayName

    // The scrollState passed here is the same one that drives the list's verticalScroll in
    // FirmwareVersionsContent. The bar can therefore follow the content's scroll position, and its
    // colours include a separate scrolled container colour. The up arrow only navigates up and
    // starts nothing.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = title,
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        centerAlignTitle = true,
        homeAsUpEnabled = true,
        onNavigationIconClicked = { controller.navigateUp() },
        scrollState = state,
    )
}
//endregion

//region MainContent
@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: WFFirmwaresViewModel,
    scaffoldState: ScaffoldState,
    scrollState: ScrollState,
    navController: NavHostController,
    isTabBarVisible: Boolean,
) {
    // Each flow from the model is collected as Compose state. Any new emission recomposes
    // MainContent and its crossfades.
    val isLoadingInitial by model.isLoadingInitial.collectAsState()
    val latestFirmwareVersions by model.latestFirmwareVersions.collectAsState()
    val betaFirmwareVersions by model.betaFirmwareVersions.collectAsState()
    // Older versions form the third group. It is shown below the latest and beta groups when it is
    // not empty.
    val oldFirmwareVersions by model.oldFirmwareVersions.collectAsState()

    // BottomCenter alignment places children smaller than the box at its bottom. Both children
    // here fill the size they are given.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The first crossfade switches between the loading indicator and the result. Once
        // isLoadingInitial becomes false, the content fades in instead of replacing the indicator
        // at once.
        Crossfade(targetState = isLoadingInitial, label = "") {
            if (it) {
                // The loading box takes the navigation bar padding, so the indicator is centred in
                // the area above the navigation bar.
                Box(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    WFLoadingIndicator()
                }
            } else {
                // True when any list has at least one entry. For example, latest empty, beta with
                // 2 entries and old empty gives true, and only the beta group is shown.
                val hasVersions =
                    latestFirmwareVersions.isNotEmpty() || betaFirmwareVersions.isNotEmpty() || oldFirmwareVersions.isNotEmpty()
                // The second crossfade fades between the list and the no-versions message when the
                // lists become empty or non-empty after loading.
                Crossfade(targetState = hasVersions, label = "") { hasAnyVersions ->
                    if (hasAnyVersions) {
                        FirmwareVersionsContent(
                            model = model,
                            scaffoldState = scaffoldState,
                            scrollState = scrollState,
                            navController = navController,
                            latestFirmwareVersions = latestFirmwareVersions,
                            betaFirmwareVersions = betaFirmwareVersions,
                            oldFirmwareVersions = oldFirmwareVersions,
                            isTabBarVisible = isTabBarVisible,
                        )
                    } else {
                        // Reached only after loading, when all three lists are empty.
                        NoFirmwareVersionsContent()
                    }
                }
            }
        }
    }
}
//endregion

//region Firmware Versions Content
@Composable
internal fun FirmwareVersionsContent(
    modifier: Modifier = Modifier,
    model: WFFirmwaresViewModel,
    scaffoldState: ScaffoldState,
    scrollState: ScrollState,
    navController: NavHostController,
    latestFirmwareVersions: List<CruxSensorFirmwareVersion>,
    betaFirmwareVersions: List<CruxSensorFirmwareVersion>,
    oldFirmwareVersions: List<CruxSensorFirmwareVersion>,
    isTabBarVisible: Boolean,
) {
    // The activity is passed on to WFFwuActivity.launch, which needs a ComponentActivity and not
    // just a Context.
    val activity = LocalActivity.current
    val context = LocalContext.current
    // This scope belongs to this composable. It runs both the update launch and the wrong-password
    // snackbar.
    val coroutineScope = rememberCoroutineScope()

    // Holds the version whose password dialog is open. Null means no dialog is shown.
    // firmwareVersionClicked sets it through its state lambda, and both dialog buttons set it back
    // to null. It uses remember, so it lasts across recompositions only.
    var firmwareVersionForPasswordDialog by remember { mutableStateOf<CruxSensorFirmwareVersion?>(null) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
    ) {
        // Gap between the top bar and the first group.
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

        //region Latest Public
        if (latestFirmwareVersions.isNotEmpty()) {
            // The three groups use the same click handler. Each click is passed to
            // firmwareVersionClicked together with a lambda that writes the password dialog state.
            FirmwareVersionGroupContent(
                title = stringResource(id = R.string.firmware_latest_public_release),
                firmwareVersions = latestFirmwareVersions,
                onFirmwareVersionClicked = { firmwareVersion ->
                    firmwareVersionClicked(
                        context = context,
                        state = { firmwareVersionForPasswordDialog = it },
                        coroutineScope,
                        navController,
                        model,
                        activity,
                        firmwareVersion,
                    )
                }
            )
        }
        //endregion

        //region Beta Releases
        if (betaFirmwareVersions.isNotEmpty()) {
            // Extra top padding applies only when the latest group is shown above this one. With
            // no latest versions, the beta group sits directly below the top spacer.
            FirmwareVersionGroupContent(
                modifier = Modifier.padding(
                    top = if (latestFirmwareVersions.isNotEmpty()) {
                        WahooTheme.dimens.verticalPaddingXLg
                    } else {
                        0.dp
                    }
                ),
                title = stringResource(id = R.string.firmware_beta_releases),
                firmwareVersions = betaFirmwareVersions,
                onFirmwareVersionClicked = { firmwareVersion ->
                    firmwareVersionClicked(
                        context = context,
                        state = { firmwareVersionForPasswordDialog = it },
                        coroutineScope,
                        navController,
                        model,
                        activity,
                        firmwareVersion,
                    )
                }
            )
        }
        //endregion

        //region Older Releases
        if (oldFirmwareVersions.isNotEmpty()) {
            // The older group is separated only when the latest group or the beta group is shown
            // above it. If both are empty, its top padding is 0.dp.
            FirmwareVersionGroupContent(
                modifier = Modifier.padding(
                    top = if (latestFirmwareVersions.isNotEmpty() || betaFirmwareVersions.isNotEmpty()) {
                        WahooTheme.dimens.verticalPaddingXLg
                    } else {
                        0.dp
                    }
                ),
                title = stringResource(id = R.string.firmware_older_releases),
                firmwareVersions = oldFirmwareVersions,
                onFirmwareVersionClicked = { firmwareVersion ->
                    firmwareVersionClicked(
                        context = context,
                        state = { firmwareVersionForPasswordDialog = it },
                        coroutineScope,
                        navController,
                        model,
                        activity,
                        firmwareVersion,
                    )
                }
            )
        }
        //endregion

        Spacer(
            modifier = Modifier.size(
                (if (isTabBarVisible) {
                    // With the tab bar visible, the bottom spacer is just verticalPadding. Without
                    // it, the navigation bar height is added. For example, a navigation bar of
                    // 48dp and a padding of 16dp give 64dp, so the last row can scroll above the
                    // navigation bar.
                    0.dp
                } else {
                    WahooTheme.deviceSettings.navigationBarsHeightDp
                }) + WahooTheme.dimens.verticalPadding
            )
        )
    }

    //region WFTextFieldDialog
    firmwareVersionForPasswordDialog?.let { fwVersion ->
        WFTextFieldDialog(
            keyboardType = KeyboardType.Text,
            title = stringResource(id = R.string.Please_enter_the_password_firmware_MORE),
            textFieldLabel = stringResource(id = R.string.Password),
            initialInput = "",
            onConfirm = {
                firmwareVersionForPasswordDialog = null
                if (it == fwVersion.password) {
                    // The dialog state is cleared before the check, so both outcomes close the
                    // dialog. Input equal to the version's password starts the update directly,
                    // with no second check in firmwareVersionClicked.
                    launchFirmwareUpdate(
                        coroutineScope,
                        navController,
                        model,
                        activity,
                        fwVersion,
                    )
                } else {
                    // showWrongPasswordMessage is a suspend function, so it is started in the
                    // screen's coroutine scope from this non-suspending callback.
                    coroutineScope.launch {
                        showWrongPasswordMessage(scaffoldState, context)
                    }
                }
            },
            onDismiss = { firmwareVersionForPasswordDialog = null }
        )
    }
    //endregion
}
//endregion

//region No Firmware Versions Content
@Composable
internal fun NoFirmwareVersionsContent(
    modifier: Modifier = Modifier,
) {
    // Shown only when loading is done and all three version lists are empty. The message is
    // centred horizontally.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(
                top = WahooTheme.dimens.verticalPadding,
                bottom = WahooTheme.deviceSettings.navigationBarsHeightDp + WahooTheme.dimens.verticalPadding,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The two spacers have equal weight and share the free height equally. This centres the
        // message vertically between the top and bottom paddings.
        Spacer(modifier = Modifier.weight(1f))

        WFText(
            text = stringResource(id = R.string.ff_error_no_versions_found),
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
            fontSize = WahooTheme.font.size.fontSizeMd,
        )

        Spacer(modifier = Modifier.weight(1f))
    }
}
//endregion

//region Group Content
@Composable
private fun FirmwareVersionGroupContent(
    modifier: Modifier = Modifier,
    title: String,
    firmwareVersions: List<CruxSensorFirmwareVersion>,
    onFirmwareVersionClicked: (CruxSensorFirmwareVersion) -> Unit,
) {
    // One group is a header with its title, followed by a card that holds one row for each
    // version, in list order.
    Column(modifier = modifier) {
        WFHeader(
            text = title,
            paddingValues = wfHeaderPadding(top = 0.dp),
        )

        WFCard {
            Column {
                // A divider is placed before every row except the first. For example, 3 versions
                // give 2 dividers.
                firmwareVersions.forEachIndexed { index, firmwareVersion ->
                    if (index > 0) {
                        WFDivider()
                    }

                    FirmwareVersionContent(
                        version = firmwareVersion,
                        onClick = {
                            onFirmwareVersionClicked.invoke(firmwareVersion)
                        },
                    )
                }
            }
        }
    }
}
//endregion

//region Firmware Version Content
@Composable
private fun FirmwareVersionContent(
    modifier: Modifier = Modifier,
    version: CruxSensorFirmwareVersion,
    onClick: () -> Unit,
) {
    // The row is a flat button with square corners and no content padding, so the item fills the
    // card's width and each tap reports this row's version.
    WFButton(
        modifier = modifier,
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(),
        onClick = onClick
    ) {
        // Cleans up the version comment. Each pair of spaces becomes one space, then spaces just
        // inside parentheses are removed. For example, "fixes ( BLE )  and" becomes "fixes (BLE)
        // and". Each replace makes a single pass, so four spaces in a row become two. The n_a
        // string is used only when the comment is empty. A comment made only of spaces is not
        // empty and stays as it is.
        val details = version.comment
            .replace(Regex(" {2}"), " ")
            .replace(Regex("\\( "), "(")
            .replace(Regex(" \\)"), ")")
            .ifEmpty { stringResource(id = R.string.n_a) }

        WFIconTitleDetailItem(
            title = "v${version.versionName}",
            detail = details,
            showChevron = true,
        )
    }
}
//endregion

//region Callbacks & Utils
private fun firmwareVersionClicked(
    context: Context,
    state: (CruxSensorFirmwareVersion?) -> Unit,
    coroutineScope: CoroutineScope,
    navController: NavHostController,
    model: WFFirmwaresViewModel,
    activity: ComponentActivity,
    firmwareVersion: CruxSensorFirmwareVersion,
) {
    // Versions with an empty password always start the update directly. When a password is
    // required, state is called with the version, and in FirmwareVersionsContent this opens the
    // password dialog. The update then starts only from that dialog's confirm callback.
    val password = firmwareVersion.password
    // Password-protected versions ask for the password first, except in debug builds
    if (password.isNotEmpty() && !AppEnv.isDebug(context)) {
        state.invoke(firmwareVersion)
    } else {
        launchFirmwareUpdate(
            coroutineScope,
            navController,
            model,
            activity,
            firmwareVersion,
        )
    }
}

/**
 * Runs in the caller's scope and first navigates up, away from this screen. It then runs
 * delayBeforeFirmwareUpdate on the IO dispatcher, so the main thread is not held during it. After
 * that it launches WFFwuActivity. With a remote sensor, the remote sensor's id is passed in a
 * one-element list together with updateProxy. Without one, the overload that takes only the sensor
 * is used. The version to install is passed by its versionName.
 */
private fun launchFirmwareUpdate(
    coroutineScope: CoroutineScope,
    navController: NavHostController,
    model: WFFirmwaresViewModel,
    activity: ComponentActivity,
    firmwareVersion: CruxSensorFirmwareVersion,
) {
    coroutineScope.launch {
        navController.navigateUp()

        withContext(Dispatchers.IO) {
            delayBeforeFirmwareUpdate()
        }

        // The branch depends on whether the model holds a remote sensor, not on how this screen
        // was opened.
        if (model.remoteSensor != null) {
            WFFwuActivity.launch(
                activity,
                model.sensor,
                listOf(model.remoteSensor.sensorId),
                model.updateProxy,
                firmwareVersion.versionName,
                true,
                false
            )
        } else {
            WFFwuActivity.launch(
                activity,
                model.sensor,
                firmwareVersion.versionName,
                true,
                false
            )
        }
    }
}
//endregion

// A wrong firmware password is reported as an error snackbar on this screen.
private suspend fun showWrongPasswordMessage(scaffoldState: ScaffoldState, context: Context) {
    // The message is taken from resources at call time through the given context, and is shown as
    // a short error snackbar in the screen's snackbar host.
    scaffoldState.snackbarHostState.showSnackbar(
        title = context.getString(R.string.Incorrect_password),
        type = WFSnackBarType.ERROR,
        duration = SnackbarDuration.Short,
    )
}
