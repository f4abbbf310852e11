package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Calibration screen for the given sensor, with a top bar, snackbar host and main content.
 */
@Composable
fun WFTickrCalibrationView(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    isModal: Boolean,
    sensor: StdSensor,
    onBackPressed: () -> Unit,
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()

    // The key includes the sensor name so each sensor gets its own view model. Without it, every
    // call in the same owner would share one instance keyed by class, and a second sensor would
    // reuse the first one's state.
    val viewModel = viewModel<WFTickrCalibrationViewModel>(
        key = "WFTickrCalibrationView-${sensor.name}",
        factory = viewModelFactory {
            initializer {
                WFTickrCalibrationViewModel(sensor)
            }
        },
    )

    // No key is given, so one instance is shared per owner.
    val networkViewModel = viewModel<WFNetworkReachabilityViewModel>(factory = viewModelFactory {
        initializer {
            WFNetworkReachabilityViewModel(
                context,
                networkReachabilityHandler = context.networkReachabilityHandler(scaffoldState),
            )
        }
    })

    WFViewModelLifecycleHandler(
        viewModels = listOf(
            viewModel,
            networkViewModel,
        ),
    )

    // The Unit key runs this once when the screen enters composition. Every request is paired with
    // a release when it leaves.
    DisposableEffect(Unit) {
        sensor.request("WFTickrCalibrationView")
        onDispose { releaseSensor(sensor) }
    }

    // Only the active screen sets the system bars, so inactive screens cannot override them.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            statusBarColor = WahooTheme.colors.backgroundDefault,
        )
    }

    Scaffold(
        modifier = modifier
            .statusBarsPadding()
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                viewModel = viewModel,
                isModal = isModal,
                isActive = isActive,
                onBackPressed = onBackPressed
            )
        },
        snackbarHost = {
            WFSnackbarHost(
                hostState = it,
                modifier = Modifier.padding(
                    horizontal = WahooTheme.dimens.horizontalPadding,
                    vertical = WahooTheme.dimens.verticalPadding
                ),
            )
        },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = { paddingValues ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                MainContent(
                    modifier = Modifier.fillMaxWidth(),
                    viewModel = viewModel,
                    isTabBarVisible = isTabBarVisible,
                    onBackPressed = onBackPressed
                )
                // Bottom gap is the vertical padding, plus the navigation bar height only when the
                // tab bar is hidden. With a 48dp bar and 16dp padding that gives 64dp, or 16dp
                // with the tab bar shown.
                Spacer(Modifier.size((if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) + WahooTheme.dimens.verticalPadding))
            }
        },
    )
}
