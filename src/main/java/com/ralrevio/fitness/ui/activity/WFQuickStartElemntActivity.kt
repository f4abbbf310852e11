/*
 * Hosts an onboarding web view for one sensor and reports to the caller how the user left it. The
 * sensor is chosen by an integer id in the launch intent. Callers start the screen either through
 * launch, which passes two slide animations, or through LaunchContract, which turns the result
 * code and an optional app token extra into a Result. onCreate resolves the sensor and finishes at
 * once if it cannot. Otherwise ContentView builds the route from the sensor's app token and wires
 * web view events, the back key and an exit dialog to setResult and finish, while a reachability
 * view model reports connectivity on the same scaffold's snackbar.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralrevio.common.log.Log
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.ui.view.rememberSettingsManager
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageRouteType
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageViewId
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * [WFBaseActivity] to display a wrapped WebView with the ELEMNT quick start guide.
 *
 * This also monitors network reachability and passes changes to [WFNetworkReachabilityStatusHandler].
 */
class WFQuickStartElemntActivity : WFBaseActivity() {
    companion object {
        private const val TAG = "WFQuickStartElemntActivity"
        /**
         * The placeholder takes the sensor's app token, so token "abc" gives
         * "/device-config/abc/onboarding", and a null token gives "/device-config//onboarding".
         */
        private const val QUICK_START_PATH = "/device-config/%s/onboarding"
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        /**
         * This differs from Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0), so a caller
         * can tell the confirmed exit apart from a finish that never set a result.
         */
        const val RESULT_CANCELLED = 1001

        fun launch(activity: Activity, sensorId: Int) {
            val intent = Intent(activity, WFQuickStartElemntActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensorId)
            }
            activity.startActivity(intent, R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
        }

        /**
         * code is the raw result code. appToken is empty whenever the result carries no intent or
         * no "appToken" extra.
         */
        data class Result(
            val code: Int,
            val appToken: String
        )
        class LaunchContract : ActivityResultContract<Int, Result>() {
            override fun createIntent(context: Context, input: Int): Intent {
                return Intent(context, WFQuickStartElemntActivity::class.java).apply {
                    putExtra(INTENT_KEY_SENSOR_ID, input)
                }
            }

            override fun parseResult(resultCode: Int, intent: Intent?): Result {
                // Only the confirmed exit from the dialog puts "appToken"; the RESULT_OK exits
                // send no intent, so they parse to an empty token.
                return Result(resultCode, intent?.getStringExtra("appToken") ?: "")
            }

            /**
             * Returning null means the contract never short-circuits, and the activity is always
             * launched.
             */
            override fun getSynchronousResult(context: Context, input: Int): ActivityResultContract.SynchronousResult<Result>? {
                return null
            }
        }
    }

    override fun TAG(): String = Companion.TAG

    override fun getNavigationDirection() = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives -1, which goes to the lookup like any other id.
        val sensorId = intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1)
        val sensor = StdSensorManager.get().getSensor(sensorId)

        // Finishing here without setResult delivers RESULT_CANCELED (0) with no data, which
        // LaunchContract parses as Result(0, "").
        if (sensor == null) {
            Log.e(TAG, "onCreate sensor is null")
            finish()
            return
        }

        setContent {

            // Composables below can reach this activity through LocalActivity instead of casting
            // the context.
            CompositionLocalProvider(LocalActivity provides this@WFQuickStartElemntActivity) {
                ContentView(sensor)
            }
        }
    }

    @Composable
    private fun ContentView(sensor: StdSensor) {

        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        val scaffoldState = rememberScaffoldState()
        val settingsManager = rememberSettingsManager()
        // remember keeps the flag across recompositions but not across activity recreation, so an
        // open exit dialog closes on rotation.
        var showExitPrompt by remember { mutableStateOf(false) }

        // The callback captures this screen's context and scaffold state, so reachability changes
        // are reported through this screen's snackbar host. The view model outlives a recreated
        // activity, so the callback is set in every composition.
        val onNetworkReachabilityChanged: (Boolean) -> Unit = { isReachable ->
            WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, isReachable)
        }
        // The factory runs only when no view model exists yet for this owner; on later
        // compositions the existing instance is returned, so the next line replaces its stored
        // callback.
        val viewModel = viewModel<WFNetworkReachabilityViewModel>(
            factory = viewModelFactory {
                initializer { WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged) }
            }
        )
        viewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

        WFViewModelLifecycleHandler(viewModels = listOf(viewModel))

        WFKeepScreenOn()

        WFComposeTheme {

            WFSystemBarsHandler(color = WahooTheme.colors.backgroundDefault,
                                navigationBarColor = WahooTheme.colors.backgroundDefault)

            // The path is rebuilt on every recomposition but stays the same as long as the
            // sensor's app token does.
            val path = String.format(QUICK_START_PATH, sensor.appToken ?: "")

            WFSettingsMFEView(modifier = Modifier.navigationBarsPadding(),
                settingsManager = settingsManager,
                scaffoldState = scaffoldState,
                isActive = true,
                route = path,
                onUnhandledSettingsRouteEvent = { event ->
                    val routeType = WFWebViewPostMessageRouteType.fromString(event.routeType)

                    if (routeType == WFWebViewPostMessageRouteType.ONBOARDING_COMPLETED) {
                        // Completion sends RESULT_OK without an intent, so a LaunchContract caller
                        // receives an empty app token.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                },
                onHandleSettingsCloseEvent = { event ->
                    if(event.viewId == WFWebViewPostMessageViewId.ONBOARDING.id) {
                        // Close events from any other view id are ignored, so the screen stays
                        // open.
                        showExitPrompt = true
                    }
                },
                onBackPressed = {
                    setResult(Activity.RESULT_OK)
                    finish()

                }
            )
            // Only the confirm button finishes from this dialog. It is also the only exit that
            // returns the sensor's app token to the caller, with RESULT_CANCELLED, the code that
            // the caller's launcher opens the computer's details on.
            if(showExitPrompt) {
                val title = stringResource(R.string.Quick_start_exit_dialog_title)
                // The product name fills two placeholders in the format string, so it is passed
                // twice.
                val subtitle = stringResource(R.string.Quick_start_exit_dialog_description_android, ProductTypeResources.getName(context, sensor.productType), ProductTypeResources.getName(context, sensor.productType))
                val closeText = stringResource(R.string.Cancel)
                val exitText = stringResource(R.string.Exit)
                // Dismissing the dialog and pressing cancel both only hide it, and the web view
                // stays where it was.
                WFAlertDialog(
                    title = title,
                    description = subtitle,
                    confirmText = exitText,
                    onDismiss = {
                        showExitPrompt = false
                    },
                    cancelText = closeText,
                    onCancel = {
                        showExitPrompt = false
                    },
                    onConfirm = {
                        val intent = Intent()
                        intent.putExtra("appToken", sensor.appToken ?: "")
                        setResult(RESULT_CANCELLED, intent)
                        finish()
                    }
                )

            }
        }

        // The system back key goes to the settings manager instead of finishing directly, so
        // leaving the screen depends on the callbacks passed to the web view above.
        BackHandler {
            settingsManager.onBackPressed()
        }
    }

}
