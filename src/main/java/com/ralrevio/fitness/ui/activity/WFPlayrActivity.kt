/*
 * Hosts the Playr workout screen as a Compose activity. launch packs LaunchParams into intent
 * extras, and ContentView reads them back once in a LaunchedEffect, turning the -1 defaults into
 * null before handing them to WFPlayrManager.configurePlayrProps, whose outcome lands in
 * playrPropsResult through PlanErrorHandler. ContentView creates the overlay flags as MutableState
 * objects and shares them with the Playr listener, the new-intent consumer, the battery check and
 * ContentViewBody, so any of these can open or close an overlay. mStdCfgManagerListener runs
 * between onStart and onStop, and the sensor drawer flag is kept across recreation through the
 * saved instance state.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.core.util.Consumer
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WFComposeThemeDefaults
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.compose.viewModel.WFSensorActionPopupDefaults
import com.ralrevio.fitness.R
import com.ralrevio.fitness.manager.WFPlayrManager
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.utils.WFExperimentalFeature
import com.ralrevio.fitness.utils.WFPlayrPropsUtils
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel
import com.ralrevio.fitness.viewmodel.WFWorkoutProfilesViewModel
import com.ralrevio.playr.model.PlayrProps
import com.ralrevio.playr.model.event.PlayrListener
import com.ralrevio.playr.ui.main.PlayrView
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdworkout.StdSessionManager
import kotlinx.coroutines.launch

class WFPlayrActivity : WFBaseActivity() {

    companion object {

        /**
         * Each LaunchParams field is written under its own key. An id left null comes back from
         * getIntExtra as -1 and is then mapped to null again. For example, LaunchParams(workoutId
         * = 7) yields workoutId 7 and planId null, and a null isRouteReversed is read back as
         * false.
         */
        fun launch(activity: Activity, params: LaunchParams) {
            val intent = Intent(activity, WFPlayrActivity::class.java)
            intent.putExtra(INTENT_KEY_SHOULD_OPEN_SAVE_MODAL_ON_LAUNCH, params.shouldOpenSaveModalOnLaunch)
            intent.putExtra(INTENT_KEY_PLAN_ID, params.planId)
            intent.putExtra(INTENT_KEY_WORKOUT_ID, params.workoutId)
            intent.putExtra(INTENT_KEY_ROUTE_ID, params.routeId)
            intent.putExtra(INTENT_KEY_ROUTE_TOKEN, params.routeToken)
            intent.putExtra(INTENT_KEY_IS_ROUTE_REVERSED, params.isRouteReversed)
            // Opens the activity with the bottom-to-top slide animations passed as enter and exit
            // resources.
            activity.startActivity(
                intent, R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out
            )
        }

        /**
         * Every field has a default, so callers set only what applies, such as a plan, a workout
         * or a route.
         */
        data class LaunchParams(
            val shouldOpenSaveModalOnLaunch: Boolean = false,
            val planId: Int? = null,
            val workoutId: Int? = null,
            val routeId: Int? = null,
            val routeToken: String? = null,
            val isRouteReversed: Boolean? = null
        )

        // Intent keys

        private const val INTENT_KEY_SHOULD_OPEN_SAVE_MODAL_ON_LAUNCH = "shouldOpenSaveModalOnLaunch"
        /**
         * These keys are shared by launch and the LaunchedEffect in ContentView, so changing one
         * side alone breaks the round trip.
         */
        private const val INTENT_KEY_PLAN_ID = "planId"
        private const val INTENT_KEY_WORKOUT_ID = "workoutId"
        private const val INTENT_KEY_ROUTE_ID = "routeId"
        private const val INTENT_KEY_ROUTE_TOKEN = "routeToken"
        private const val INTENT_KEY_IS_ROUTE_REVERSED = "isRouteReversed"

        /**
         * TAG keeps its uppercase name, which is why the naming warning is suppressed, and it is
         * returned by the TAG() override.
         */
        @Suppress("PrivatePropertyName")
        private const val TAG = "WFPlayrActivity"

        // Save state keys
        private const val SAVE_STATE_KEY_SHOW_SENSOR_DRAWER_ON_LAUNCH = "showSensorDrawerOnLaunch"
    }

    /**
     * Started in onStart and stopped in onStop, so it is active only while the activity is
     * visible.
     */
    private val mStdCfgManagerListener = StdCfgManagerListener()

    /** Used to determine if sensor drawer should be opened on launch. */
    var shouldShowSensorDrawerOnLaunch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a recreated activity has a bundle. A missing key then yields false, while a fresh
        // launch keeps the initializer value of true.
        savedInstanceState?.let {
            shouldShowSensorDrawerOnLaunch =
                it.getBoolean(SAVE_STATE_KEY_SHOW_SENSOR_DRAWER_ON_LAUNCH, false)
        }

        setContent {
            // Exposes this activity to composables through LocalActivity, so anything under
            // ContentView can reach it without being passed it.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mStdCfgManagerListener.start(this)
    }

    override fun onStop() {
        super.onStop()
        mStdCfgManagerListener.stop()
    }

    override fun TAG(): String = TAG

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, not only on first start.
        StdSensorManager.get().resetLeftAtHomeDuration()

        WFPlayrManager.get().updatePlayrLocationServiceStatus()
    }

    /**
     * Writes the drawer flag so the restore step in onCreate can read it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(
            SAVE_STATE_KEY_SHOW_SENSOR_DRAWER_ON_LAUNCH,
            shouldShowSensorDrawerOnLaunch
        )
    }

    @Composable
    fun ContentView() {
        val coroutineScope = rememberCoroutineScope()
        val context = LocalContext.current
        val scaffoldState = rememberScaffoldState()

        // viewModel reuses an existing instance for this owner across recreation, so the
        // initializer factory runs only when no instance exists yet.
        val vm: WFWorkoutProfilesViewModel =
            viewModel(
                factory = InitializerViewModelFactoryBuilder().apply {
                    addInitializer(WFWorkoutProfilesViewModel::class, WorkoutProfilesViewModelInitializer())
                }.build()
            )

        // Top inset of the system bars, handed to Playr as its safe area.
        val topBarHeight = WindowInsets.systemBars.asPaddingValues().calculateTopPadding()

        // Local state for the overlays shown over Playr.
        val isShowingWorkoutProfileSelectionModal = remember { mutableStateOf(false) }
        // Each flag is remembered once per composition and shared by reference, so a write from a
        // listener recomposes ContentViewBody.
        val isShowingBatteryOptimizationPrompt = remember { mutableStateOf(false) }
        val isShowingDeviceManagementInitial = remember { mutableStateOf(false) }
        val isShowingDeviceManagement = remember { mutableStateOf(false) }
        val playrPropsResult = remember { mutableStateOf<WFPlayrPropsUtils.PlayrPropsResult?>(null) }
        // The listener is built once and captures the overlay flags, the context and the
        // composition's coroutine scope. Replacing the state value would not restart it, because
        // start is called only in the lifecycle handler's onStart.
        val playrListener = remember {
            mutableStateOf<PlayrListener>(
                PlayrActivityListener(
                    activity = this@WFPlayrActivity,
                    isShowingDeviceManagement = isShowingDeviceManagement,
                    isShowingWorkoutProfileSelectionModal = isShowingWorkoutProfileSelectionModal,
                    context = context,
                    scope = coroutineScope,
                    isShowingDeviceManagementInitial = isShowingDeviceManagementInitial
                )
            )
        }

        // The Unit key registers the consumer once, when ContentView enters composition.
        DisposableEffect(Unit) {
            val listener = Consumer<Intent> { intent ->
                // Only view intents are handled here: they open the device drawer
                if (!intent.action.equals(Intent.ACTION_VIEW)) {
                    return@Consumer
                }
                isShowingDeviceManagement.value = true
            }
            addOnNewIntentListener(listener)
            // Unregistering keeps the activity from calling into a composition that has already
            // been disposed.
            NewIntentListenerDisposable(this@WFPlayrActivity, listener)
        }

        // Built through the same initializer pattern as the profiles view model, and started and
        // stopped together with it by the lifecycle handler below.
        val deviceMgmtVm: WFDeviceManagementBottomSheetViewModel =
            viewModel(
                factory = InitializerViewModelFactoryBuilder().apply {
                    addInitializer(
                        WFDeviceManagementBottomSheetViewModel::class,
                        DeviceManagementViewModelInitializer()
                    )
                }.build()
            )

        // Starts and stops the view models and the Playr listener with the screen's lifecycle
        WFViewModelLifecycleHandler(
            viewModels = listOf(
                deviceMgmtVm,
                vm,
            ),
            onStart = {
                playrListener.value.start(context = this@WFPlayrActivity)
                StdSessionManager.get().registerImminent("WFPlayrActivity")
            },
            onStop = StopPlayrAction(playrListener)::invoke
        )

        // Reads the launch parameters from the intent and configures the Playr props
        LaunchedEffect(Unit) {
            // Missing extras fall back to -1, which is mapped to null below. An intent with
            // routeId 12 and no planId therefore configures routeId = 12 and planId = null.
            val planId = intent.getIntExtra(INTENT_KEY_PLAN_ID, -1)
            val workoutId = intent.getIntExtra(INTENT_KEY_WORKOUT_ID, -1)
            val routeId = intent.getIntExtra(INTENT_KEY_ROUTE_ID, -1)
            val routeToken = intent.getStringExtra(INTENT_KEY_ROUTE_TOKEN)
            val isRouteReversed = intent.getBooleanExtra(INTENT_KEY_IS_ROUTE_REVERSED, false)

            // onCreated receives the props result, and PlanErrorHandler stores it in
            // playrPropsResult and may use the scaffold state and scope to report a problem.
            WFPlayrManager.get().configurePlayrProps(
                shouldOpenSaveModalOnLaunch = intent.getBooleanExtra(
                    INTENT_KEY_SHOULD_OPEN_SAVE_MODAL_ON_LAUNCH, false
                ),
                planId = if (planId == -1) null else planId,
                workoutId = if (workoutId == -1) null else workoutId,
                routeId = if (routeId == -1) null else routeId,
                routeToken = routeToken,
                isRouteReversed = isRouteReversed,
                onCreated = PlanErrorHandler(
                    scope = coroutineScope,
                    playrPropsResult = playrPropsResult,
                    scaffoldState = scaffoldState,
                    context = context,
                )::invoke
            )
        }

        // The check is built and invoked at once, a single time per composition. It may set
        // isShowingBatteryOptimizationPrompt to show the prompt.
        LaunchedEffect(Unit) {
            BatteryOptimizationCheck(
                context = context,
                activity = this@WFPlayrActivity,
                scope = coroutineScope,
                isShowingBatteryOptimizationPrompt = isShowingBatteryOptimizationPrompt
            )()
        }

        // The theme defaults disable the three sensor action popup flags for everything drawn
        // inside this screen.
        WFComposeTheme(
            defaults = WFComposeThemeDefaults(
                sensorActionPopupDefaults = WFSensorActionPopupDefaults(false, false, false)
            ),
        ) {
            // topBarHeight.value is the inset in dp as a plain Float, so Playr gets a unitless
            // number.
            ContentViewBody(
                scaffoldState = scaffoldState,
                context = context,
                activity = this@WFPlayrActivity,
                safeAreaInset = topBarHeight.value,
                playrPropsResult = playrPropsResult,
                isShowingWorkoutProfileSelectionModal = isShowingWorkoutProfileSelectionModal,
                selectedWorkoutProfileViewModel = vm,
                isShowingBatteryOptimizationPrompt = isShowingBatteryOptimizationPrompt,
                isShowingDeviceManagementInitial = isShowingDeviceManagementInitial,
                isShowingDeviceManagement = isShowingDeviceManagement,
                sheetViewModel = deviceMgmtVm,
                scope = coroutineScope
            )
        }
    }

    /**
     * Keeps the screen on while this composable is in composition and layers an optional icon
     * button over the full-size PlayrView.
     */
    @Composable
    fun Playr(props: PlayrProps) {
        val context = LocalContext.current
        WFKeepScreenOn()
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            PlayrView(modifier = Modifier.fillMaxSize(), playrProps = props)
            // The picture-in-picture button is added only when the experimental flag is enabled
            // for this context, and it is drawn after PlayrView so it sits on top at the top start
            // corner.
            if (WFExperimentalFeature.PLAYR_PICTURE_IN_PICTURE.isEnabled(context)) {
                // Overrides the ripple color for the button with the theme's selected-state
                // primary color.
                CompositionLocalProvider(
                    LocalRippleConfiguration provides RippleConfiguration(color = WahooTheme.colors.primaryStatesSelected)
                ) {
                    PlayrIconButtonContent(
                        boxScope = this,
                        activity = this@WFPlayrActivity,
                        content = `ComposableSingletons$WFPlayrActivityKt`.lambda_3
                    )
                }
            }
        }
    }

    /**
     * Returns a fixed 0 for the base activity's navigation direction.
     */
    override fun getNavigationDirection(): Int = 0
}
