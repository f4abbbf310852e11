/*
 * Hosts the onboarding training-preferences web flow for one sensor and turns the web view's
 * messages into navigation, activity results and device acknowledgements. The composable builds a
 * per-sensor WFSensorViewModel and a reachability view model, hands both to
 * WFViewModelLifecycleHandler, and holds a request on the sensor while it stays in composition.
 * Web events then finish the activity, navigate up, or launch notifyAcknowledgement on the
 * composition's coroutine scope. That suspend function unlocks treadmill shipping mode when asked,
 * then stores a device agreement locally on the IO dispatcher, stopping early if no CloudApp is
 * current.
 */
package com.ralrevio.fitness.ui.quick_start

import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.common.log.Log
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageRouteType
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageViewId
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceAgreement
import com.ralrevio.support.cloud.CloudApp
import com.ralrevio.support.stdprocessors.StdTreadmillProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "WFQuickStartWebContentView"

@Composable
fun WFQuickStartWebContentView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    sensor: StdSensor
) {
    val activity = LocalActivity.current
    val coroutineScope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    // The key includes the sensor name, so each named sensor gets its own view model within the
    // same owner, and the initializer runs only when no instance exists for that key yet.
    val sensorViewModel = viewModel<WFSensorViewModel>(
        key = "WFQuickStartWebContentView-${sensor.name}",
        factory = viewModelFactory {
            initializer { WFSensorViewModel(sensor) }
        },
    )
    // Reachability changes show on the same snackbar host that is passed to the settings view
    // below. The view model outlives a recreated activity, so the callback is set on it in every
    // composition.
    val onNetworkReachabilityChanged: (Boolean) -> Unit = {
        WFNetworkReachabilityStatusHandler.onChanged(
            context = activity,
            snackbarHostState = scaffoldState.snackbarHostState,
            isNetworkReachable = it,
        )
    }
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(
                    context = activity,
                    onNetworkReachabilityChanged = onNetworkReachabilityChanged
                )
            }
        }
    )
    networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged
    WFViewModelLifecycleHandler(
        viewModels = listOf<WFComposeViewModel>(sensorViewModel, networkReachabilityViewModel)
    )
    // Keyed on Unit, the effect runs once per entry into composition; request and release use the
    // same tag string, so they pair up as one hold on the sensor that ends when this screen leaves
    // composition.
    DisposableEffect(Unit) {
        sensor.request("WFQuickStartWebContentView")
        onDispose {
            sensor.release("WFQuickStartWebContentView")
        }
    }
    WFSystemBarsHandler(
        color = WahooTheme.colors.backgroundDefault,
        navigationBarColor = WahooTheme.colors.backgroundDefault
    )
    WFSettingsMFEView(
        modifier = modifier
            .statusBarsPadding()
            .navigationBarsPadding()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        isActive = true,
        route = WFMFEUtils.appendQueryParams(
            "onboarding/training-preferences",
            false,
            WFMFEUtils.WFMFEQueryParam.Drawer
        ),
        onUnhandledSettingsRouteEvent = { message ->
            val messageRouteType = WFWebViewPostMessageRouteType.fromString(message.routeType)
            when (messageRouteType) {
                // This finishes the activity without setting a result, unlike onBackPressed.
                // Other route types are ignored.
                WFWebViewPostMessageRouteType.ONBOARDING_COMPLETED -> {
                    activity.finish()
                }

                else -> {}
            }
        },
        onHandleSettingsCloseEvent = { message ->
            if (message.viewId == WFWebViewPostMessageViewId.TRAINING_PREFERENCES.id) {
                // Only a close event whose view id matches the training-preferences view pops the
                // back stack; close events from any other view are ignored.
                navController.navigateUp()
            }
        },
        onHandleSettingsTreadmillShippingModeEvent = { pairSpin, tosVersion ->
            coroutineScope.launch {
                notifyAcknowledgement(
                    sensor = sensorViewModel.sensor,
                    unlockTreadmill = pairSpin,
                    tosVersion = tosVersion
                )
            }
        },
        onBackPressed = {
            // Going back from the flow's home ends quick start: the sensor id goes back to the caller
            // with result code 1001
            val resultIntent = Intent()
            resultIntent.putExtra("sensorId", sensorViewModel.sensor.sensorId)
            activity.setResult(1001, resultIntent)
            activity.finish()
        }
    )
}

/**
 * The unlock step runs before the CloudApp check, so a treadmill can be taken out of shipping mode
 * even when no agreement ends up stored.
 */
private suspend fun notifyAcknowledgement(sensor: StdSensor, unlockTreadmill: Boolean, tosVersion: String) {
    Log.d(TAG, "notifyAcknowledgement >>", sensor.name, "acknowledgement tosVersion: $tosVersion")
    when (sensor.productType) {
        // unlockTreadmill matters only for treadmills; for any other product type the flag is
        // ignored and only the agreement step runs.
        ProductType.WAHOO_TREADMILL -> {
            if (unlockTreadmill) {
                // If the sensor has no treadmill processor the safe call skips the unlock without
                // logging anything.
                sensor.getProcessor(StdTreadmillProcessor::class.java)?.unlockShippingMode()
            }
        }
        else -> {

        }
    }
    val cloudApp = CloudApp.getCurrent()
    // With no current CloudApp there is no client id to attach, so the function logs and returns
    // without creating an agreement.
    if (cloudApp == null) {
        Log.e(TAG, "send", "No CloudApp")
        return
    }
    // A missing serial number is passed as an empty string rather than stopping the
    // acknowledgement.
    val agreement = KCloudDeviceAgreement.Local.create(
        appClId = cloudApp.clId,
        serialNumber = sensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER) ?: "",
        tosVersion = tosVersion
    )
    // The local commit is moved to the IO dispatcher so the write stays off the thread that
    // launched this coroutine; a null agreement from create means nothing is committed.
    withContext(Dispatchers.IO) {
        agreement?.commitLocal(-1, TAG)
    }
}
