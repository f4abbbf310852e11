/*
 * Shows a sensor's firmware update progress over WiFi as a Compose screen. Callers start it
 * through launch, which passes only the sensor id and a modal flag as intent extras. onCreate
 * looks the sensor up again and finishes at once if none is found. ContentView builds one view
 * model for the update and one for network reachability, starts the update check when the screen
 * starts, and lays out a scaffold with a top bar and main content. The modal flag picks the
 * transition animation, the navigation direction and the top bar icon, while the update status
 * decides whether back and close are enabled.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.fwu.WFFwuProductImageContent
import com.ralrevio.fitness.ui.fwu.WFFwuWifiStatusProgressContent
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFFwuWifiViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Screen showing a sensor's firmware update progress over WiFi
 */
class WFFwuWifiActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFFwuWifiActivity"
        /**
         * These keys are written in launch and read back in onCreate, getNavigationDirection and
         * TopAppBar, so each use must keep the same string.
         */
        private const val INTENT_KEY_IS_MODAL: String = "isModal"
        private const val INTENT_KEY_SENSOR_ID: String = "sensorId"

        /**
         * Only the id goes into the intent, so the new activity gets the sensor back through
         * StdSensorManager rather than receiving this instance.
         */
        fun launch(activity: Activity, sensor: StdSensor, isModal: Boolean = false) {
            launch(activity, sensor.sensorId, isModal)
        }

        /**
         * The startActivity extension takes enter and exit animation ids: modal screens slide in
         * from the bottom, and others slide in from the right and out to the left.
         */
        fun launch(activity: Activity, sensorId: Int, isModal: Boolean = false) {
            Intent(activity, WFFwuWifiActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensorId)
                putExtra(INTENT_KEY_IS_MODAL, isModal)
                if (isModal) {
                    activity.startActivity(this, R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
                } else {
                    activity.startActivity(this, R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
                }
            }
        }
    }

    /**
     * The same constant also prefixes the update view model key in ContentView.
     */
    override fun TAG(): String = TAG

    // Modal screens use direction 0, all others direction 1
    override fun getNavigationDirection(): Int =
        when (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
            true -> 0
            false -> 1
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, the lookup is made with -1.
        val sensor =
                StdSensorManager.get().getSensor(intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1))

        // Finishing before setContent means nothing is composed for an unknown sensor.
        if (sensor == null) {
            finish()
        } else {
            setContent {
                // Makes this activity readable through LocalActivity by the composables below.
                CompositionLocalProvider(LocalActivity provides this) {
                    ContentView(sensor)
                }
            }
        }
    }

    @Composable
    fun ContentView(sensor: StdSensor) {
        val view = LocalView.current
        val context = LocalContext.current
        val scaffoldState = rememberScaffoldState()
        // The key is TAG plus the sensor name, so sensors with different names get separate
        // instances in the store. The factory only runs when no instance exists for that key. It
        // passes a callback that speaks accessibility strings through the current view.
        val viewModel = viewModel<WFFwuWifiViewModel>(
                key = "${TAG}-${sensor.name}",
                factory = viewModelFactory {
                    initializer {
                        WFFwuWifiViewModel(sensor) { accessibilityString ->
                            view.announceForAccessibility(accessibilityString)
                        }
                    }
                })
        // Reachability changes are reported through the scaffold's snackbar host. This is the
        // same scaffoldState passed to Scaffold below, so the messages appear on this screen. The
        // view model outlives a recreated activity, so the callback is set in every composition.
        val onNetworkReachabilityChanged: (Boolean) -> Unit = { isReachable ->
            WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, isReachable)
        }
        // View model to get network reachability status
        val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
                factory = viewModelFactory {
                    // This view model has no key, so the activity's store keeps a single instance.
                    // The callback given at construction is replaced at the assignment below.
                    initializer {
                        WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
                    }
                }
        )
        networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged
        // Both view models are handed to the lifecycle handler together, and the update check is
        // tied to its start event rather than to composition.
        WFViewModelLifecycleHandler(viewModels = listOf(viewModel, networkReachabilityViewModel), onStart = {
            // Trigger the firmware update check when this view is started
            viewModel.startFwuCheck()
        })
        WFComposeTheme {
            WFFullScreenSystemBarsHandler(WahooTheme.colors.backgroundDefault)
            WFKeepScreenOn()
            // Top padding is handled by statusBarsPadding. At the bottom, MainContent adds the
            // navigation bar height to the regular vertical padding.
            Scaffold(
                    modifier = Modifier
                            .statusBarsPadding()
                            .applyNavigationBarPaddingIfHasSoftKeys(),
                    scaffoldState = scaffoldState,
                    topBar = { TopAppBar(model = viewModel) },
                    snackbarHost = { hostState -> WFSnackBarHost(hostState = hostState) },
                    backgroundColor = WahooTheme.colors.backgroundDefault,
            ) { padding ->
                MainContent(
                        modifier = Modifier
                                .fillMaxWidth()
                                .padding(padding)
                                .padding(
                                        top = WahooTheme.dimens.verticalPadding,
                                        bottom = WahooTheme.deviceSettings.navigationBarsHeightDp + WahooTheme.dimens.verticalPadding
                                ),
                        viewModel
                )
            }
        }
    }

    @Composable
    fun TopAppBar(modifier: Modifier = Modifier, model: WFFwuWifiViewModel) {
        // Collecting the status as state recomposes the top bar on every status change, so
        // canCancel stays current.
        val firmwareStatus by model.status.collectAsState()
        // One value drives both the navigation icon enablement and whether this screen's
        // BackHandler intercepts back presses, so the two always agree.
        val canCancel = firmwareStatus.canCancel()
        WFCenterAlignedTopAppBar(
                modifier = modifier,
                title = "",
                navigationIcon = { color ->
                    // Show close button for modal; otherwise show default back button
                    when (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
                        // The close icon is tinted with the color the top bar passes in, so it
                        // matches the default back button's coloring.
                        true -> Image(
                                painter = painterResource(id = R.drawable.ic_close),
                                contentDescription = "close",
                                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                                colorFilter = ColorFilter.tint(color),
                        )
                        false -> DefaultBackButton(color)
                    }
                },
                homeAsUpEnabled = canCancel,
                colors = WFTopAppBarDefaults.topAppBarColors(WahooTheme.colors.backgroundDefault, WahooTheme.colors.backgroundDefault),
        )
        // While canCancel is true, a back press finishes the activity. While it is false, this
        // handler does not receive the press.
        BackHandler(enabled = canCancel) {
            finish()
        }
    }

    @Composable
    fun MainContent(modifier: Modifier = Modifier, model: WFFwuWifiViewModel) {
        // Horizontal padding is derived from the screen width in dp.
        val modifierWithPadding = modifier.applyHorizontalPadding(viewWidth = WahooTheme.deviceSettings.screenWidthDp)
        Column(modifier = modifierWithPadding, horizontalAlignment = Alignment.CenterHorizontally) {
            // The product image is marked as multi-sensor when getRemoteOnlySensors(true) returns
            // at least one sensor.
            WFFwuProductImageContent(productType = model.sensor.productType, isMultiSensor = model.sensor.getRemoteOnlySensors(true).isNotEmpty())
            // The continue action labelled Done only finishes the activity, just like the enabled
            // back handler.
            WFFwuWifiStatusProgressContent(viewModel = model, continueText = stringResource(R.string.Done), onContinue = {
                finish()
            })
        }
    }
}
