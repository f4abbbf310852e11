/*
 * Runs a full-screen camera QR scanner that hands the scanned value back to the caller as a typed
 * result. onCreate sets the Compose content: ContentView builds the scaffold and the reachability
 * ViewModel, and CameraContainerView shows the scanner, a permission screen or a permission
 * request, depending on the camera permission state. Each scan goes through onQrScanned, which
 * sorts the raw text into a Result; the activity then either finishes with that result or shows an
 * error snackbar and keeps scanning. Results travel through the "type" and "data" intent extras
 * written by createIntent and read by fromIntent, and the static reachabilitySnackbarHost is
 * shared between the composition and the reachability callback.
 */
package com.ralrevio.fitness.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.google.mlkit.vision.barcode.common.Barcode
import com.ralrevio.common.log.Log
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.extensions.startActivityForResult
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.compose.util.isGranted
import com.ralrevio.compose.util.rememberWFPermissionState
import com.ralrevio.compose.util.shouldShowRationale
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.view.WFPermissionType
import com.ralrevio.fitness.ui.view.WFPermissionView
import com.ralrevio.fitness.ui.view.WFQrCodeScanner
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.stdsensors.StdSensorElemntUtils
import kotlinx.coroutines.launch

class WFQrScanActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFQrScanActivity"

        // Snackbar host of the screen currently shown, read by the reachability callback.
        private var reachabilitySnackbarHost: SnackbarHostState? = null

        /**
         * Starts the scanner with slide-up enter and exit animations; the caller gets the outcome
         * in its activity-result callback under requestCode and can decode the returned intent
         * with Result.fromIntent.
         */
        fun launch(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, WFQrScanActivity::class.java)
            activity.startActivityForResult(
                intent,
                requestCode,
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out
            )
        }

        /**
         * Activity Result API entry point that takes no input; it yields the decoded Result
         * instead of a raw intent.
         */
        class LaunchContract : ActivityResultContract<Void?, Result>() {
            override fun createIntent(context: Context, input: Void?): Intent {
                return Intent(context, WFQrScanActivity::class.java)
            }

            /**
             * The result code is ignored, so a back press with a null intent parses an empty
             * Intent, whose missing type defaults to -1 and gives Unknown.
             */
            override fun parseResult(resultCode: Int, intent: Intent?): Result {
                return Result.fromIntent(intent ?: Intent())
            }

            /**
             * Returning null means there is no shortcut result, so the contract always launches
             * the activity.
             */
            override fun getSynchronousResult(
                context: Context,
                input: Void?
            ): ActivityResultContract.SynchronousResult<Result>? = null
        }

        /**
         * data is the string written to the "data" extra: the full BTLE name, the link URI as
         * text, or null for Unknown.
         */
        sealed class Result(val data: String?) {
            data object Unknown : Result(data = null)

            data class BtleName(val btleName: String) : Result(data = btleName)

            data class WahooLink(val uri: Uri) : Result(data = uri.toString())

            // Type code stored in the result intent
            private val type: Int get() = when (this) {
                is BtleName -> 0
                is WahooLink -> 1
                else -> -1
            }

            companion object {
                /**
                 * Writes the type code and the data, for example BtleName("X") becomes type 0 with
                 * data "X" and Unknown becomes type -1 with null data.
                 */
                fun createIntent(result: Result): Intent = Intent().apply {
                    putExtra("type", result.type)
                    putExtra("data", result.data)
                }

                /**
                 * Inverse of createIntent, with no check of the result code: a missing type gives
                 * Unknown, type 0 with no data gives BtleName(""), and type 1 with no data gives a
                 * link holding Uri.parse("").
                 */
                fun fromIntent(intent: Intent): Result {
                    val type = intent.getIntExtra("type", -1)
                    val data = intent.getStringExtra("data")
                    return when (type) {
                        0 -> BtleName(btleName = data ?: "")
                        1 -> WahooLink(uri = Uri.parse(data ?: ""))
                        else -> Unknown
                    }
                }
            }
        }
    }

    override fun getNavigationDirection(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Composables below that read LocalActivity receive this activity.
            CompositionLocalProvider(LocalActivity provides this@WFQrScanActivity) {
                ContentView()
            }
        }
    }

    override fun TAG() = TAG

    @Composable
    fun ContentView() {
        val context = LocalContext.current
        val scaffoldState = rememberScaffoldState()

        // The initializer runs only when the ViewModel is first created. It captures the
        // application context and reads the snackbar host of the screen currently shown.
        val appContext = context.applicationContext
        // The callback reads the static host each time reachability changes, not a host captured
        // at creation, so messages reach the screen now shown, and a change that arrives while no
        // host is registered is dropped.
        val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
            factory = viewModelFactory {
                initializer {
                    WFNetworkReachabilityViewModel(context = appContext) { isReachable ->
                        reachabilitySnackbarHost?.let { hostState ->
                            WFNetworkReachabilityStatusHandler.onChanged(
                                appContext,
                                hostState,
                                isReachable
                            )
                        }
                    }
                }
            },
        )
        // Publishes this scaffold's snackbar host for the reachability callback. On dispose the
        // field is cleared only if it still holds this same host, so a host already registered by
        // a newer composition, such as one from a recreated activity, is not wiped.
        DisposableEffect(scaffoldState.snackbarHostState) {
            val hostState = scaffoldState.snackbarHostState
            reachabilitySnackbarHost = hostState
            onDispose {
                if (reachabilitySnackbarHost === hostState) reachabilitySnackbarHost = null
            }
        }
        WFViewModelLifecycleHandler(
            viewModels = listOf(
                networkReachabilityViewModel,
            )
        )

        WFComposeTheme {
            WFFullScreenSystemBarsHandler()
            WFFullScreenSystemBarsHandler()
            // Snackbars in this screen, from the scan, camera and reachability paths, all show in
            // the WFSnackBarHost of this scaffold, and the content is padded by the scaffold's
            // insets.
            Scaffold(
                modifier = Modifier.statusBarsPadding().applyNavigationBarPaddingIfHasSoftKeys(),
                scaffoldState = scaffoldState,
                topBar = ComposableSingletonsWFQrScanActivityKt.lambda_2,
                snackbarHost = { WFSnackBarHost(hostState = it) },
                backgroundColor = WahooTheme.colors.backgroundDefault
            ) { paddingValues ->
                CameraContainerView(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    scaffoldState = scaffoldState,
                )
            }
        }
    }

    @Composable
    fun CameraContainerView(modifier: Modifier = Modifier, scaffoldState: ScaffoldState) {
        val context = LocalContext.current

        // Set after the permission request returns: a denial sets it to true, so the permission
        // view shows even when the system reports no rationale.
        var showPermissionError by remember { mutableStateOf(false) }
        val cameraPermissionState = rememberWFPermissionState(
            permission = Manifest.permission.CAMERA,
            onPermissionResult = { isGranted ->
                showPermissionError = !isGranted
            }
        )
        val coroutineScope = rememberCoroutineScope()

        // The loading indicator is drawn first, so the scanner and the instruction text are
        // stacked above it.
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            WFLoadingIndicator(
                modifier = Modifier.align(Alignment.Center)
            )

            // Three states: granted shows the scanner, a rationale or an earlier denial shows the
            // settings prompt, and anything else starts the system permission request.
            if (cameraPermissionState.status.isGranted) {
                WFQrCodeScanner(
                    modifier = Modifier.fillMaxSize(),
                    onQrsScanned = { qrs ->
                        when (val result = onQrScanned(qrs.firstOrNull())) {
                            // Only the first barcode of each batch is checked. An error snackbar
                            // is shown only when none is on screen, so repeated reports of the
                            // same bad code do not queue up a line of snackbars.
                            Result.Unknown -> coroutineScope.launch {
                                if (scaffoldState.snackbarHostState.currentSnackbarData == null) {
                                    scaffoldState.snackbarHostState.showSnackbar(
                                        title = context.getString(R.string.Invalid_device_QR_code),
                                        type = WFSnackBarType.ERROR,
                                        duration = SnackbarDuration.Short,
                                    )
                                }
                            }

                            is Result.BtleName -> if (CruxAppProfileType.isAlphaPlus(StdCfgApp.getAppProfile(null))) {
                                // A device name is returned only when the app profile passes
                                // isAlphaPlus; otherwise an unsupported-device snackbar is shown
                                // with "ELEMNT" as its argument and scanning goes on.
                                setResult(RESULT_OK, Result.createIntent(result))
                                finish()
                            } else {
                                coroutineScope.launch {
                                    if (scaffoldState.snackbarHostState.currentSnackbarData == null) {
                                        scaffoldState.snackbarHostState.showSnackbar(
                                            title = context.getString(
                                                R.string.Your_device_is_not_yet_supported_in_WA_android,
                                                "ELEMNT",
                                            ),
                                            type = WFSnackBarType.ERROR,
                                            duration = SnackbarDuration.Short,
                                        )
                                    }
                                }

                            }

                            is Result.WahooLink -> {
                                // Link results are returned whatever the app profile, and
                                // finishing here ends scanning.
                                setResult(RESULT_OK, Result.createIntent(result))
                                finish()
                            }
                        }
                    },
                    onFailedToBindCamera = { throwable ->
                        Log.e(TAG, throwable, "CameraView bind error")
                        throwable.printStackTrace()
                        coroutineScope.launch {
                            // Unlike the scan errors, this snackbar is shown even when another
                            // snackbar is already visible.
                            scaffoldState.snackbarHostState.showSnackbar(
                                title = context.getString(R.string.camera_not_available),
                                type = WFSnackBarType.ERROR,
                                duration = SnackbarDuration.Short,
                            )
                        }
                    },
                    strokeWidth = 1.dp,
                    strokeColor = Color.White,
                    scrimColor = Color.Transparent
                )
                // Instruction text across the top of the preview, over a gradient from black to
                // transparent, with bottom padding of 1.5 times the vertical padding so the text
                // clears the fade.
                Modifier.fillMaxWidth().background(
                    brush = Brush.verticalGradient(
                        0f to Color.Black,
                        1f to Color.Transparent
                    )
                )
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding * 1.5f
                    )
                    .align(Alignment.TopCenter)
                    .let { modifier ->
                        WFText(
                            modifier = modifier,
                            text = stringResource(
                                R.string.Turn_on_your_ELEMNT_device_and_navigate_to_pair_phone_and_scan_the_QR_code_android,
                                stringResource(R.string.ELEMNT)
                            ),
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium
                        )
                    }
            } else if (cameraPermissionState.status.shouldShowRationale || showPermissionError) {
                // Its action opens the system settings through WFIntentLauncher instead of asking
                // for the permission again.
                WFPermissionView(
                    modifier = Modifier.navigationBarsPadding(),
                    type = WFPermissionType.CAMERA,
                    onGrantPermission = {
                        WFIntentLauncher.launchSettings(context)
                    },
                )
            } else {
                // SideEffect runs after each composition that reaches this branch. A denial then
                // sets showPermissionError, which moves the screen into the permission-view
                // branch, so the request is not launched again.
                SideEffect {
                    cameraPermissionState.launchPermissionRequest()
                }
            }
        }
    }

    /**
     * Classification order matters. A missing raw value is Unknown. Text containing the
     * QUICK_START link path becomes a link before any name parsing is tried. Any other text
     * becomes a BtleName only when getFullBtleNameFromQr returns a name, and is Unknown otherwise.
     */
    private fun onQrScanned(barcode: Barcode?): Result {
        val qr: String? = barcode?.rawValue
        return when {
            qr == null -> {
                Log.e(TAG, "onQrScanned no qr")
                Result.Unknown
            }

            qr.contains(WFUniversalLinkPath.QUICK_START.toString()) -> {
                Log.d(TAG, "onQrScanned wahoo link", qr)
                Result.WahooLink(uri = Uri.parse(qr))
            }

            else -> {
                val fullBtleName = StdSensorElemntUtils.getFullBtleNameFromQr(qr)
                if (fullBtleName == null) {
                    Log.e(TAG, "onQrScanned null fullBtleName", qr)
                    Result.Unknown
                } else {
                    Log.d(TAG, "onQrScanned", qr)
                    Result.BtleName(btleName = fullBtleName)
                }
            }
        }
    }

}
