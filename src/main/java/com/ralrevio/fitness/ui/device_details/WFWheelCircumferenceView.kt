/*
 * Shows the wheel circumference settings for one sensor: it lets the user type a custom size or
 * pick one of the standard sizes. It requests the sensor while the screen is in composition and
 * releases it on leaving. It loads the standard sizes once and shows a loading indicator until the
 * list is non-empty. Both ways of editing go through the sensor view model's kickrAdvanced. A
 * rejected value raises a local flag that shows an alert dialog until it is confirmed or
 * dismissed.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.common.util.LocaleUtils
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFTitleRadioButtonItem
import com.ralrevio.compose.ui.WFTitleTextFieldItem
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.State
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.extensions.applyHorizontalPadding

/**
 * Owner tag for both sensor.request and sensor.release, so the release matches the request made by
 * this screen.
 */
private const val TAG = "WFWheelCircumferenceView"

/**
 * Resolves the sensor by id and delegates to the overload below. If the manager returns null for
 * the id, nothing is composed at all, not even the top bar.
 */
@Composable
fun WFWheelCircumferenceView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
) {
    val sensor = StdSensorManager.get().getSensor(sensorId)
    if (sensor != null) {
        WFWheelCircumferenceView(
            modifier = modifier,
            navController = navController,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            sensor = sensor
        )
    }
}

/**
 * Wires the per-sensor view model, the shared reachability view model, the sensor request, the
 * wheel-size load and the scaffold. The scroll state is shared by the top bar and the page so the
 * bar reacts to the page's scrolling.
 */
@Composable
fun WFWheelCircumferenceView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
) {
    val activity = LocalActivity.current
    val coroutineScope = rememberCoroutineScope()

    val scaffoldState = rememberScaffoldState()
    val scrollState = rememberScrollState()

    // The key is built from the sensor name, so each sensor name gets its own view model within
    // the owner. Two sensors with the same name would share one.
    val key = "WFWheelCircumferenceView-${sensor.name}"
    // The factory runs only when no view model exists yet for this key. Later compositions get the
    // existing instance, still built with the sensor it first received.
    val model = viewModel<WFSensorViewModel>(
        key = key,
        factory = viewModelFactory {
            initializer {
                WFSensorViewModel(sensor = sensor)
            }
        }
    )

    // This has no key, so one reachability view model per owner is shared across every sensor's
    // screen. It outlives a recreated activity, so its callback is set in every composition.
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(context = activity,
                    onNetworkReachabilityChanged = NetworkReachabilitySnackbarListener(activity, scaffoldState))
            }
        }
    )
    networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilitySnackbarListener(activity, scaffoldState)

    // Starts empty, and emptiness doubles as the loading flag for the Crossfade below. A load that
    // leaves the list empty therefore keeps the loading indicator on screen.
    val wheelSizes = remember {
        mutableStateOf<List<StandardWheelSizeItem>>(listOf())
    }

    // Both view models are handed over together so they follow the same lifecycle events.
    WFViewModelLifecycleHandler(
        viewModels = listOf<WFComposeViewModel>(model, networkReachabilityViewModel)
    )

    // Keyed on Unit, so this runs once per entry into composition. The request is not repeated if
    // a different sensor is passed while the composable stays on screen.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        onDispose {
            sensorDisposed(sensor)
        }
    }

    // Runs once per entry into composition. The load is launched in the remembered scope, which is
    // cancelled when this composable leaves composition.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            loadWheelSizes(
                activity,
                navController,
                wheelSizes
            )
        }
    }

    // System bar colors are applied only while this screen is the active one.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault
        )
    }

    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                state = scrollState,
                navController = navController
            )
        },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { paddingValues ->
        Crossfade(targetState = wheelSizes.value.isEmpty(),
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            label = "") {
            // The Crossfade value is wheelSizes.isEmpty(), so true here means the list is still
            // loading.
            wheelSizesPage(
                isLoading = it,
                scrollState = scrollState,
                model = model,
                isTabBarVisible = isTabBarVisible,
                wheelSizes = wheelSizes,
            )
        }
    }
}

// The page under the bar: a loading indicator until the sizes are loaded, then the custom size card
// above the standard sizes.
@Composable
private fun wheelSizesPage(
    isLoading: Boolean,
    scrollState: ScrollState,
    model: WFSensorViewModel,
    isTabBarVisible: Boolean,
    wheelSizes: State<List<StandardWheelSizeItem>>,
) {
    // While loading, only a centered indicator is shown; the custom size card is not shown either.
    if (isLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            WFLoadingIndicator()
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
        ) {
            CustomWheelSizeContent(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
                model = model
            )
            WheelSizesContent(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
                model = model,
                wheelSizes = wheelSizes.value
            )
            // Bottom space is the normal padding, plus the navigation bar height only when no tab
            // bar sits below. For example, with the tab bar hidden it is verticalPadding +
            // navigationBarsHeightDp.
            Spacer(
                Modifier.size(
                    WahooTheme.dimens.verticalPadding +
                        if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp
                )
            )
        }
    }
}

/**
 * Titled bar whose back arrow pops one destination. It takes its scrolled color from the shared
 * scroll state once the page scrolls.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    state: ScrollState,
    navController: NavHostController,
) {
    WFScrollableTopAppBar(
        modifier = modifier,
        title = stringResource(R.string.Wheel_circumference),
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = {
            navController.navigateUp()
        },
        scrollState = state
    )
}

/**
 * A text field shows the current circumference string, and every edit goes through
 * WheelSizeInputHandler. The handler receives the error flag, which is what opens this card's own
 * dialog.
 */
@Composable
internal fun CustomWheelSizeContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val wheelCircumferenceMString =
        model.kickrAdvanced.wheelCircumferenceMString.collectAsState()
    val shouldShowError: MutableState<Boolean> = remember { mutableStateOf(false) }

    WFCard(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The non-null assertion throws if the string flow holds null when this composes.
        WFTitleTextFieldItem(
            title = stringResource(R.string.Custom_Size),
            text = wheelCircumferenceMString.value!!,
            textSuffix = stringResource(R.string.unit_distance_meters),
            keyboardType = KeyboardType.Number,
            onValueChange = WheelSizeInputHandler(model, shouldShowError)
        )
    }

    // The dialog stays while the flag is true. Confirm and dismiss both clear it, so either one
    // closes it.
    if (shouldShowError.value) {
        WFAlertDialog(
            title = stringResource(R.string.Invalid_wheel_circumference),
            description = stringResource(R.string.Invalid_wheel_circumference_desc),
            confirmText = stringResource(R.string.OK),
            onConfirm = { shouldShowError.value = false },
            onDismiss = { shouldShowError.value = false },
        )
    }
}

/**
 * Lists the standard sizes as radio rows. A tap is sent to setWheelCircumferenceM, and a false
 * result opens this list's own error dialog, separate from the custom card's dialog.
 */
@Composable
internal fun WheelSizesContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    wheelSizes: List<StandardWheelSizeItem>
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val shouldShowError: MutableState<Boolean> = remember { mutableStateOf(false) }

    // Hides the keyboard and clears focus before applying the value, so an edit in the custom
    // field is no longer focused when a standard size is picked.
    fun selectWheelSize(circumferenceM: Double) {
        keyboardController?.hide()
        focusManager.clearFocus()
        if (!model.kickrAdvanced.setWheelCircumferenceM(circumferenceM)) {
            shouldShowError.value = true
        }
    }

    WFCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Dividers go only between rows; for example, three sizes give two dividers and none
            // above the first.
            wheelSizes.forEachIndexed { index, wheelSize ->
                if (index > 0) {
                    WFDivider()
                }
                // The whole row and its radio button both call the same callback, so either tap
                // selects that size.
                WheelSizeContent(model = model,
                    wheelSize = wheelSize,
                    onSelected = {
                        selectWheelSize(it.circumferenceM)
                    })
            }
        }
    }

    if (shouldShowError.value) {
        WFAlertDialog(
            title = stringResource(R.string.Invalid_wheel_circumference),
            description = stringResource(R.string.Invalid_wheel_circumference_desc),
            confirmText = stringResource(R.string.OK),
            onConfirm = { shouldShowError.value = false },
            onDismiss = { shouldShowError.value = false },
        )
    }
}

@Composable
private fun WheelSizeContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    wheelSize: StandardWheelSizeItem,
    onSelected: ((StandardWheelSizeItem) -> Unit),
) {
    // Each row collects the current circumference itself to decide whether its radio is checked.
    val wheelCircumferenceM = model.kickrAdvanced.wheelCircumferenceM.collectAsState()

    WFButton(modifier = modifier,
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(),
        onClick = {
            onSelected.invoke(wheelSize)
        }) {
        // The title shows two decimals in the locale LocaleUtils.getDefault returns, for example
        // 2.096 as "2.10m". Selection compares Doubles exactly, so a value that only rounds to a
        // row's label does not check that row, apart from the 2.009 case below.
        WFTitleRadioButtonItem(
            title = String.format(LocaleUtils.getDefault(), "%.2fm", wheelSize.circumferenceM),
            // a reported 2.009 m circumference also selects the 2.01 m size
            isSelected = wheelCircumferenceM.value == wheelSize.circumferenceM || (wheelCircumferenceM.value == 2.009 && wheelSize.circumferenceM == 2.01),
            onSelected = {
                onSelected.invoke(wheelSize)
            }
        )
    }
}

// Releases the sensor requested on entering composition, under the same tag.
private fun sensorDisposed(sensor: StdSensor) {
    sensor.release(TAG)
}
