/*
 * Looks up a sensor by the integer id carried in the launching Intent and hosts a Compose
 * navigation graph of Quick Start pages that all share one view model. If no sensor is found, the
 * activity finishes before any content is set. Callers start it either through the two launch
 * helpers, which add slide animations, or through LaunchContract, which hands back the result code
 * and sensor id. While the content is composed, the sensor is requested under the activity tag and
 * released on dispose, and the screen is kept on. Exit callbacks from the pages raise a
 * confirmation dialog, and confirming it returns RESULT_CANCELLED with the sensor id.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.navigation.WFNavHost
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.composable
import com.ralrevio.fitness.ui.quick_start.WFQuickStartPageFwuContent
import com.ralrevio.fitness.ui.quick_start.WFQuickStartPagePaceDisplay
import com.ralrevio.fitness.ui.quick_start.WFQuickStartPageWiFiContent
import com.ralrevio.fitness.ui.quick_start.WFQuickStartWebContentView
import com.ralrevio.fitness.viewmodel.WFQuickStartActivityViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Activity that hosts the Quick Start flow for a sensor.
 */
class WFQuickStartActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFQuickStartActivity"

        /**
         * The launch helpers, the contract, onCreate and the result intent all read or write this
         * extra key, so they must agree on it; a missing extra reads as -1 everywhere.
         */
        private const val INTENT_KEY_SENSOR_ID = "sensorId"

        // Quick Start cancelled
        const val RESULT_CANCELLED = 1001

        /**
         * Puts the sensor's id in the Intent and passes the enter and exit animation resources to
         * the startActivity extension; this path registers no result callback.
         */
        fun launch(activity: Activity, sensor: StdSensor) {
            val intent = Intent(activity, WFQuickStartActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensor.sensorId)
            }
            activity.startActivity(
                intent = intent,
                enterAnim = com.ralrevio.fitness.R.anim.slide_bottom_to_top_in,
                exitAnim = com.ralrevio.fitness.R.anim.slide_bottom_to_top_out
            )
        }


        /**
         * Works like the sensor overload but takes a raw id; an id the sensor manager cannot
         * resolve makes the new activity finish right after creation.
         */
        fun launch(activity: Activity, sensorId: Int) {
            val intent = Intent(activity, WFQuickStartActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensorId)
            }
            activity.startActivity(
                intent = intent,
                enterAnim = com.ralrevio.fitness.R.anim.slide_bottom_to_top_in,
                exitAnim = com.ralrevio.fitness.R.anim.slide_bottom_to_top_out
            )
        }

        /**
         * Used with registerForActivityResult when the caller needs to know how the flow ended and
         * for which sensor.
         */
        class LaunchContract : ActivityResultContract<LaunchParams, Result>() {

            override fun createIntent(context: Context, input: LaunchParams): Intent {
                return Intent(context, WFQuickStartActivity::class.java).apply {
                    putExtra(INTENT_KEY_SENSOR_ID, input.sensorId)
                }
            }

            /**
             * When no data intent comes back, such as a plain back press that leaves the platform
             * default code, sensorId becomes -1. After the exit dialog is confirmed, the result is
             * code 1001 with the sensor's id.
             */
            override fun parseResult(resultCode: Int, intent: Intent?): Result {
                return Result(
                    code = resultCode,
                    sensorId = intent?.getIntExtra(INTENT_KEY_SENSOR_ID, -1) ?: -1
                )
            }

            override fun getSynchronousResult(
                context: Context,
                input: LaunchParams
            ): SynchronousResult<Result>? {
                // Returning null means the activity is always launched; there is never a
                // short-circuit result.
                return null
            }

        }

        data class LaunchParams(val sensorId: Int)

        data class Result(val code: Int, val sensorId: Int)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to -1 when the extra is absent. If the manager yields no sensor, including
        // for that default, return finish() leaves onCreate before setContent runs.
        val sensor = StdSensorManager.get().getSensor(intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1))
            ?: return finish()

        setContent {
            // Composables below that read LocalActivity get this activity instance.
            CompositionLocalProvider(LocalActivity provides this@WFQuickStartActivity) {
                ContentView(sensor = sensor)
            }
        }
    }

    /**
     * The same constant also names the owner for sensor request and release, and it prefixes the
     * view model key.
     */
    override fun TAG(): String {
        return TAG
    }

    @Composable
    fun ContentView(sensor: StdSensor) {
        val navController = rememberNavController()
        // The key includes the sensor name, so each sensor gets its own store entry. The
        // initializer runs only when no view model exists under that key, so the instance survives
        // recomposition and configuration changes.
        val viewModel: WFQuickStartActivityViewModel = viewModel(
            key = "${TAG}-${sensor.name}",
            initializer = {
                WFQuickStartActivityViewModel(sensor = sensor)
            }
        )

        WFViewModelLifecycleHandler(viewModels = listOf(viewModel))

        // Initialize request of the sensor, released when leaving the composition
        DisposableEffect(key1 = Unit) {
            // Keyed on Unit, so the request happens once when ContentView enters the composition,
            // not on each recomposition. It is balanced by exactly one release with the same tag
            // in onDispose.
            sensor.request(TAG)
            onDispose {
                sensor.release(TAG)
            }
        }

        // Keep the screen on
        WFKeepScreenOn()

        WFComposeTheme {
            WFFullScreenSystemBarsHandler(
                color = Color.Transparent,
                navigationBarColor = WahooTheme.colors.backgroundDefault
            )
            WFKeepScreenOn()
            MainContent(Modifier.fillMaxWidth(), viewModel, navController)
        }
    }

    @Composable
    private fun MainContent(
        modifier: Modifier = Modifier,
        viewModel: WFQuickStartActivityViewModel,
        navController: NavHostController
    ) {
        // Captured here because ProductTypeResources.getName needs a Context inside the dialog,
        // outside any composable scope that could read it.
        val context = LocalContext.current

        // Prompt for exiting quick start flow
        var showExitPrompt by remember { mutableStateOf(false) }

        // Nav host
        WFNavHost(
            modifier = modifier,
            navController = navController,
            startDestination = WFNavHostDestination.Home
        ) {
            // The below is the graph of quick start pages.
            // The start page is the WiFi page
            composable(WFNavHostDestination.Home) {
                // Each page's onExit only sets the flag; the dialog below decides whether the
                // activity actually leaves.
                WFQuickStartPageWiFiContent(
                    modifier = Modifier.fillMaxSize(),
                    viewModel = viewModel,
                    navController = navController,
                    onExit = { showExitPrompt = true },
                )
            }
            // This page is the only one given both the view model and the sensor separately,
            // though both refer to viewModel.sensor.
            composable(WFNavHostDestination.QuickStartFwu) {
                WFQuickStartPageFwuContent(
                    modifier = Modifier.fillMaxSize(),
                    viewModel = viewModel,
                    navController = navController,
                    sensor = viewModel.sensor,
                    onExit = { showExitPrompt = true },
                )
            }
            // Pace display page
            composable(WFNavHostDestination.QuickStartPaceDisplay) {
                WFQuickStartPagePaceDisplay(
                    modifier = Modifier.fillMaxSize(),
                    viewModel = viewModel,
                    navController = navController,
                    onExit = { showExitPrompt = true }
                )
            }
            // Web content page for the sensor
            composable(WFNavHostDestination.QuickStartWebContent) {
                // This page receives no onExit callback, so it cannot raise the exit prompt
                // through one.
                WFQuickStartWebContentView(
                    modifier = Modifier.fillMaxSize(),
                    navController = navController,
                    sensor = viewModel.sensor
                )
            }
        }

        // Exit prompt when quick start flow is exiting
        if (showExitPrompt) {
            // Cancel, dismiss and confirm all hide the dialog. The result is set and the activity
            // finished only in onConfirmAnimationComplete, so the activity closes after the
            // confirm animation ends rather than at the tap.
            WFAlertDialog(
                title = stringResource(id = com.ralrevio.fitness.R.string.Quick_start_exit_dialog_title),
                description = if (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL) {
                    stringResource(id = com.ralrevio.fitness.R.string.Quick_start_exit_dialog_description_kickr_run)
                } else {
                    stringResource(
                        id = com.ralrevio.fitness.R.string.Quick_start_exit_dialog_description_android,
                        ProductTypeResources.getName(context, viewModel.sensor.productType),
                        ProductTypeResources.getName(context, viewModel.sensor.productType)
                    )
                },
                confirmText = stringResource(id = com.ralrevio.fitness.R.string.Exit),
                onConfirm = { showExitPrompt = false },
                cancelText = stringResource(id = com.ralrevio.fitness.R.string.Cancel),
                onCancel = { showExitPrompt = false },
                onDismiss = { showExitPrompt = false },
                onConfirmAnimationComplete = {
                    val intent = Intent().apply {
                        // Echoing the id lets LaunchContract.parseResult report the real sensor
                        // instead of -1.
                        putExtra(INTENT_KEY_SENSOR_ID, viewModel.sensor.sensorId)
                    }
                    setResult(
                        RESULT_CANCELLED, intent
                    )
                    finish()
                }
            )
        }
    }

    override fun getNavigationDirection(): Int {
        return 0
    }
}
