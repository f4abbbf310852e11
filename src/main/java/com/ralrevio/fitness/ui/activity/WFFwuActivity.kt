/*
 * Runs a firmware-update screen for one sensor, optionally with remote sensors reached through it
 * as a proxy. Callers start it through the companion launch functions, which write the sensor id,
 * any remote sensor ids and several flags into intent extras. onCreate reads those extras back,
 * resolves them to sensor objects and passes them into a Compose tree. ContentView creates a
 * WFFwuViewModel and a network reachability view model, and the top bar, back handling and main
 * column all observe the update view model's status flow. While that status reports it cannot be
 * cancelled, system back is intercepted and an exit dialog asks before cancelling the update and
 * finishing.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler as ComposeBackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.fwu.WFFwuProductImageContent
import com.ralrevio.fitness.ui.fwu.WFFwuStatusProgressContent
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFFwuViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

class WFFwuActivity : WFBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is absent, -1 is passed to the lookup. finish() returns Unit, so `return
        // finish()` closes the activity and also leaves onCreate before setContent runs.
        val sensorId = intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1)
        val sensor = StdSensorManager.get().getSensor(sensorId)
            ?: return finish() //if we don't have a sensor there is nothing that this Activity can do

        // Rebuilds the remote sensors from indexed extras written by the proxy launch overload: a
        // size of 2 reads the keys "0-remoteSensorId" and "1-remoteSensorId". The literal suffix
        // here must match INTENT_KEY_REMOTE_SENSOR_SUFFIX_KEY. An id that fails to decode, or that
        // the proxy sensor cannot match, is skipped without error, so the list can be shorter than
        // the size extra. A missing size defaults to 0, which gives an empty list.
        val remoteSensorIds = ArrayList<StdRemoteSensor>().apply {
            val size = intent.getIntExtra(INTENT_KEY_REMOTE_SENSOR_IDS_SIZE_KEY, 0)
            for (i in 0 until size) {
                intent.extras?.let { CruxBoltSensorId.fromBundle(it, "$i-remoteSensorId") }
                    ?.let { sensor.findRemoteSensor(it) }
                    ?.let { add(it) }
            }
        }

        setContent {
            // Makes this activity reachable through LocalActivity for every composable below it.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView(
                    sensor = sensor,
                    remoteSensors = remoteSensorIds,
                    updateProxy = intent.getBooleanExtra(INTENT_KEY_UPDATE_PROXY, false),
                    firmwareVersion = intent.getStringExtra(INTENT_KEY_FIRMWARE_VERSION),
                    autoStartOnLaunch = intent.getBooleanExtra(INTENT_KEY_AUTO_START_ON_LAUNCH, false),
                )
            }
        }
    }

    override fun TAG(): String = TAG

    /**
     * Follows the same isModal extra that chooses the launch animation in the companion; the base
     * class consumes the returned value.
     */
    override fun getNavigationDirection(): Int =
        if (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
            0
        } else {
            1
        }

    @Composable
    fun ContentView(
        sensor: StdSensor,
        remoteSensors: List<StdRemoteSensor>,
        updateProxy: Boolean,
        firmwareVersion: String?,
        autoStartOnLaunch: Boolean,
    ) {
        val view = LocalView.current
        val context = LocalContext.current
        val scaffoldState = rememberScaffoldState()

        // The key combines TAG and the sensor name, so each sensor gets its own instance in the
        // store and that instance survives activity recreation. The initializer runs only when no
        // instance exists for the key, so later argument values never reach an existing view
        // model.
        val viewModel = viewModel<WFFwuViewModel>(
            key = "$TAG-${sensor.name}",
            initializer = {
                WFFwuViewModel(
                    sensor = sensor,
                    remoteSensors = remoteSensors,
                    updateProxy = updateProxy,
                    firmwareVersion = firmwareVersion,
                    autoStartOnLaunch = autoStartOnLaunch,
                    onAnnounceAccessibility = { view.announceForAccessibility(it) }
                )
            }
        )

        // With no key, this view model is stored under the default key for its class. It outlives
        // a recreated activity, so its callback is set in every composition.
        val onNetworkReachabilityChanged: (Boolean) -> Unit = {
            WFNetworkReachabilityStatusHandler.onChanged(
                context = context,
                snackbarHostState = scaffoldState.snackbarHostState,
                isNetworkReachable = it,
            )
        }
        val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
            initializer = {
                WFNetworkReachabilityViewModel(
                    context = context,
                    onNetworkReachabilityChanged = onNetworkReachabilityChanged
                )
            }
        )
        // Reassigning the callback here makes snackbar messages use this composition's context and
        // snackbar host, rather than the ones captured when the view model was first created.
        networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

        // Both view models go to the lifecycle handler in a single list.
        WFViewModelLifecycleHandler(viewModels = listOf(viewModel, networkReachabilityViewModel))

        WFComposeTheme {
            WFFullScreenSystemBarsHandler(WahooTheme.colors.backgroundDefault)
            WFKeepScreenOn()

            // The private BackHandler below owns back-press interception and the exit confirmation
            // dialog.
            BackHandler(viewModel)

            // The status bar is always padded, but the navigation bar is padded only when the
            // device has soft keys.
            Scaffold(
                modifier = Modifier
                    .statusBarsPadding()
                    .applyNavigationBarPaddingIfHasSoftKeys(),
                scaffoldState = scaffoldState,
                topBar = {
                    TopAppBar(viewModel = viewModel)
                },
                snackbarHost = { WFSnackBarHost(hostState = it) },
                content = { innerPadding ->
                    MainContent(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(innerPadding)
                            .padding(
                                top = WahooTheme.dimens.verticalPadding,
                                bottom = WahooTheme.deviceSettings.navigationBarsHeightDp + WahooTheme.dimens.verticalPadding,
                            ),
                        viewModel = viewModel
                    )
                },
                backgroundColor = WahooTheme.colors.backgroundDefault,
            )
        }
    }

    @Composable
    fun TopAppBar(
        modifier: Modifier = Modifier,
        viewModel: WFFwuViewModel,
    ) {
        // Collecting the status flow here recomposes the bar whenever the status changes, which
        // switches the up affordance through canCancel().
        val status by viewModel.status.collectAsState()

        WFCenterAlignedTopAppBar(
            modifier = modifier,
            title = "",
            colors = WFTopAppBarDefaults.topAppBarColors(
                WahooTheme.colors.backgroundDefault,
                WahooTheme.colors.backgroundDefault,
            ),
            homeAsUpEnabled = status.canCancel(),
            navigationIcon = {
                if (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
                    // A modal launch slides in from the bottom, so it shows a close icon instead
                    // of a back arrow. Both icons use the tint the app bar passes in as it.
                    Image(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = "close",
                        modifier = Modifier.size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(it)
                    )
                } else {
                    // Non-modal launches slide in sideways and use the shared back button.
                    DefaultBackButton(it)
                }
            }
        )
    }

    @Composable
    fun MainContent(
        modifier: Modifier = Modifier,
        viewModel: WFFwuViewModel,
    ) {
        // Horizontal padding is derived from the screen width in dp, and children stack from the
        // top, centred.
        Column(
            modifier = modifier.applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            WFFwuProductImageContent(viewModel = viewModel)

            // Continue only finishes the activity. Unlike the exit dialog, it does not call
            // cancelFwu.
            WFFwuStatusProgressContent(
                viewModel = viewModel,
                continueText = stringResource(R.string.Done),
                onContinue = { finish() },
            )
        }
    }

    /**
     * System back is intercepted only while status.canCancel() is false; otherwise the handler is
     * disabled and back behaves as usual. Dialog visibility is held with remember rather than
     * saved state, so an open dialog does not reopen after the activity is recreated.
     */
    @Composable
    private fun BackHandler(viewModel: WFFwuViewModel) {
        val status by viewModel.status.collectAsState()
        var cancelFwuDialog by remember { mutableStateOf(false) }
        // Each back press in this state only raises the dialog flag; nothing is cancelled until
        // the user confirms.
        ComposeBackHandler(enabled = !status.canCancel()) {
            cancelFwuDialog = true
        }

        if (cancelFwuDialog) {
            WFAlertDialog(
                title = stringResource(R.string.Exit_firmware_upgrade),
                description = stringResource(R.string.Navigating_away_from_this_page_MORE),
                confirmText = stringResource(R.string.Yes),
                cancelText = stringResource(R.string.Cancel),
                onConfirm = {
                    cancelFwuDialog = false
                    viewModel.cancelFwu()
                    finish()
                },
                onCancel = { cancelFwuDialog = false },
                onDismiss = { cancelFwuDialog = false },
            )
        }
    }

    /**
     * These keys are shared between the launch functions that write extras and onCreate and
     * getNavigationDirection, which read them. Any change must keep both sides in step.
     */
    companion object {
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        private const val INTENT_KEY_FIRMWARE_VERSION = "firmwareVersion"
        private const val INTENT_KEY_IS_MODAL = "isModal"
        private const val INTENT_KEY_AUTO_START_ON_LAUNCH = "autoStartOnLaunch"

        private const val INTENT_KEY_REMOTE_SENSOR_IDS_SIZE_KEY = "remoteSensorIds_size"
        /**
         * Appended to a zero-based index to form one key per remote sensor id, for example
         * "1-remoteSensorId".
         */
        private const val INTENT_KEY_REMOTE_SENSOR_SUFFIX_KEY = "-remoteSensorId"
        private const val INTENT_KEY_UPDATE_PROXY = "updateProxy"
        private const val TAG = "WFFwuActivity"

        /**
         * Convenience overload that passes the sensor's id on to the id-based launch.
         */
        fun launch(
            activity: Activity,
            sensor: StdSensor,
            firmwareVersion: String? = null,
            isModal: Boolean = false,
            autoStartOnLaunch: Boolean = false,
        ) {
            launch(activity, sensor.sensorId, firmwareVersion, isModal, autoStartOnLaunch)
        }

        /**
         * Single-sensor launch. It writes no remote-sensor or updateProxy extras, so onCreate
         * reads a size of 0 and updateProxy as false.
         */
        fun launch(
            activity: Activity,
            sensorId: Int,
            firmwareVersion: String? = null,
            isModal: Boolean = false,
            autoStartOnLaunch: Boolean = false,
        ) {
            Intent(activity, WFFwuActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensorId)
                // The firmware version is written only when it is non-null, so getStringExtra
                // returns null in onCreate when it is omitted.
                firmwareVersion?.let { putExtra(INTENT_KEY_FIRMWARE_VERSION, it) }
                putExtra(INTENT_KEY_IS_MODAL, isModal)
                putExtra(INTENT_KEY_AUTO_START_ON_LAUNCH, autoStartOnLaunch)

                // Modal launches slide bottom to top; all others slide right to left.
                // getNavigationDirection keys off the same flag.
                if (isModal) {
                    activity.startActivity(
                        this,
                        R.anim.slide_bottom_to_top_in,
                        R.anim.slide_bottom_to_top_out,
                    )
                } else {
                    activity.startActivity(
                        this,
                        R.anim.slide_right_to_left_in,
                        R.anim.slide_left_to_right_out,
                    )
                }
            }
        }

        /**
         * Proxy convenience overload that passes the proxy sensor's id, together with every other
         * argument, to the id-based proxy launch.
         */
        fun launch(
            activity: Activity,
            proxySensor: StdSensor,
            remoteSensorIds: List<CruxBoltSensorId>,
            updateProxy: Boolean,
            firmwareVersion: String? = null,
            isModal: Boolean = false,
            autoStartOnLaunch: Boolean = false,
        ) {
            launch(
                activity,
                proxySensor.sensorId,
                remoteSensorIds,
                updateProxy,
                firmwareVersion,
                isModal,
                autoStartOnLaunch,
            )
        }

        /**
         * Proxy launch. It writes the proxy's id as the main sensor id, then each remote id under
         * its index key, then the count.
         */
        fun launch(
            activity: Activity,
            proxySensorId: Int,
            remoteSensorIds: List<CruxBoltSensorId>,
            updateProxy: Boolean,
            firmwareVersion: String? = null,
            isModal: Boolean = false,
            autoStartOnLaunch: Boolean = false,
        ) {
            Intent(activity, WFFwuActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, proxySensorId)
                // Each remote id writes itself into the intent under "<index>-remoteSensorId".
                // Because indices start at 0 and stay contiguous, onCreate can read them back with
                // 0 until size.
                remoteSensorIds.forEachIndexed { index, remoteSensorId ->
                    remoteSensorId.populateIntent(
                        this,
                        "$index$INTENT_KEY_REMOTE_SENSOR_SUFFIX_KEY"
                    )
                }
                // The size must equal the number of ids written above. onCreate reads exactly this
                // many indexed keys and ignores any others.
                putExtra(INTENT_KEY_REMOTE_SENSOR_IDS_SIZE_KEY, remoteSensorIds.size)
                putExtra(INTENT_KEY_UPDATE_PROXY, updateProxy)
                firmwareVersion?.let { putExtra(INTENT_KEY_FIRMWARE_VERSION, it) }
                putExtra(INTENT_KEY_IS_MODAL, isModal)
                putExtra(INTENT_KEY_AUTO_START_ON_LAUNCH, autoStartOnLaunch)

                // The animation choice mirrors the single-sensor launch, so modal and non-modal
                // screens enter the same way whichever overload starts them.
                if (isModal) {
                    activity.startActivity(
                        this,
                        R.anim.slide_bottom_to_top_in,
                        R.anim.slide_bottom_to_top_out,
                    )
                } else {
                    activity.startActivity(
                        this,
                        R.anim.slide_right_to_left_in,
                        R.anim.slide_left_to_right_out,
                    )
                }
            }
        }
    }
}
