/*
 * Shows the workout profiles settings screen in Compose, opened from another activity with a
 * bottom-to-top slide animation. onCreate provides the activity through LocalActivity and renders
 * ContentView. ContentView links a network reachability view model to the scaffold's snackbar
 * host, then shows the settings view on a route built from the workout profiles path. The screen
 * closes on back press, or on a settings close event whose view id matches the workout profiles
 * id.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageViewId
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.mfe.settings.model.event.SettingsCloseEvent

class WFManageWorkoutProfilesActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFManageWorkoutProfilesActivity"
        private const val WORKOUT_PROFILES_PATH = "workout-profiles"
        
        /**
         * Starts this activity from the given one through the startActivity extension, passing the
         * slide-in and slide-out animation resources.
         */
        fun launch(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    WFManageWorkoutProfilesActivity::class.java
                ),
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out
            )
        }
    }

    override fun TAG(): String = TAG

    override fun getNavigationDirection(): Int =
        0
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Makes this activity reachable through LocalActivity by any composable below, without
            // passing it down as a parameter.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView()
            }
        }
    }

    @Composable
    fun ContentView() {
        val context = LocalContext.current
        // The reachability handler and the settings view share this scaffold state, so
        // reachability snackbars appear in the scaffold the settings view uses.
        val scaffoldState = rememberScaffoldState()

        // The view model outlives a recreated activity, so its callback is set in every
        // composition.
        val onNetworkReachabilityChanged: (Boolean) -> Unit = { isReachable ->
            WFNetworkReachabilityStatusHandler.onChanged(
                context,
                scaffoldState.snackbarHostState,
                isReachable
            )
        }
        val viewModel: WFNetworkReachabilityViewModel =
            viewModel {
                WFNetworkReachabilityViewModel(
                    context,
                    onNetworkReachabilityChanged = onNetworkReachabilityChanged
                )
            }
        viewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

        WFViewModelLifecycleHandler(viewModels = listOf(viewModel))

        WFComposeTheme {
            WFSystemBarsHandler(navigationBarColor = WahooTheme.colors.backgroundDefault)
            // Pads the content by the navigation bar inset so it is not drawn under the bar whose
            // color is set above.
            val contentModifier = Modifier.navigationBarsPadding()
            // Builds the settings path with the drawer query parameter added.
            val path = WFMFEUtils.appendQueryParams(
                WORKOUT_PROFILES_PATH,
                true,
                WFMFEUtils.WFMFEQueryParam.Drawer
            )

            // Both callbacks are remembered with this activity as key, so the same lambda
            // instances are reused across recompositions.
            WFSettingsMFEView(
                modifier = contentModifier,
                route = path,
                scaffoldState = scaffoldState,
                isActive = true,
                onBackPressed = remember(this) {
                    { finish() }
                },
                onHandleSettingsCloseEvent = remember(this) {
                    { event: SettingsCloseEvent ->
                        if (event.viewId == WFWebViewPostMessageViewId.WORKOUT_PROFILES.id) {
                            // Close events carrying any other view id are ignored, so only the
                            // workout profiles view can finish this screen.
                            finish()
                        }
                    }
                }
            )
        }
    }
}
