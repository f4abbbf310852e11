/*
 * Shows one workout summary on its own screen. The static launcher puts the summary id into an
 * intent and starts the screen with a bottom-to-top slide. onCreate reads the id back and closes
 * the screen if it is missing; otherwise it sets Compose content. That content wraps the history
 * tab view for the id in a scaffold whose snackbar host receives the network reachability
 * messages. Whenever the universal link view model's showModal value is true, a bottom sheet is
 * shown, and this screen ignores the quick start results and device details requests that come
 * from it.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.rememberWebViewNavigator
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.tabs.WFHistoryTabView
import com.ralrevio.fitness.ui.view.WFUniversalLinkHandlerBottomSheetContent
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

class WFActivityDetailsActivity : WFBaseActivity() {

    companion object {
        private const val INTENT_KEY_WORKOUT_SUMMARY_ID = "workoutSummaryId"
        private const val TAG = "WFActivityDetailsActivity"
        /**
         * The id is stored under the key that onCreate reads. Passing -1 makes the new screen
         * close at once, because onCreate treats -1 the same as a missing extra.
         */
        fun launch(activity: Activity, workoutSummaryId: Int) {
            Intent(activity, WFActivityDetailsActivity::class.java).apply {
                putExtra(INTENT_KEY_WORKOUT_SUMMARY_ID, workoutSummaryId)
            }.also {
                // The slide-in and slide-out animation resources are passed to the startActivity
                // extension along with the intent.
                activity.startActivity(
                    it,
                    R.anim.slide_bottom_to_top_in,
                    R.anim.slide_bottom_to_top_out
                )
            }
        }
    }

    override fun TAG(): String = TAG

    override fun getNavigationDirection(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIntExtra returns -1 when the extra is absent, so takeIf turns both a missing id and
        // an explicit -1 into null, and finish runs. The return then leaves onCreate before
        // setContent, so no UI is built. For example, an id of 42 passes through to ContentView,
        // while no extra gives -1, then null, then finish.
        val workoutSummaryId =
            intent.getIntExtra(INTENT_KEY_WORKOUT_SUMMARY_ID, -1).takeIf { it != -1 } ?: run {
                finish()
                return
            }
        setContent {
            // Composables below this point can read this activity through LocalActivity.
            CompositionLocalProvider(LocalActivity provides this@WFActivityDetailsActivity) {
                ContentView(workoutSummaryId = workoutSummaryId)
            }
        }
    }

    @Composable
    private fun ContentView(workoutSummaryId: Int) {
        val context = LocalContext.current

        val scaffoldState: ScaffoldState = rememberScaffoldState()
        // The lambda rejects only SheetValue.Hidden. Together with the empty BackHandler in
        // UniversalLinkHandlerModal, this leaves onDismissRequest as the path for closing the
        // sheet.
        val universalLinkHandlerSheetState = rememberWFModalBottomSheetDialogState(true) { it != SheetValue.Hidden }
        // Navigation requested by universal links is ignored on this screen
        val universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel = viewModel {
            WFUniversalLinkHandlerViewModel(context, null)
        }
        // The factory lambda runs only when the view model is first created, and the view model
        // outlives a recreated activity. The callback is therefore set on it in every
        // composition, with this composition's context and snackbar host.
        val onNetworkReachabilityChanged: (Boolean) -> Unit = { hasPreviouslyNotBeenReachable: Boolean ->
            WFNetworkReachabilityStatusHandler.onChanged(
                context,
                scaffoldState.snackbarHostState,
                hasPreviouslyNotBeenReachable
            )
        }
        val networkReachabilityViewModel: WFNetworkReachabilityViewModel = viewModel {
            WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
        }
        networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

        WFViewModelLifecycleHandler(
            viewModels = listOf(
                universalLinkHandlerViewModel,
                networkReachabilityViewModel
            ),
        )

        WFComposeTheme {
            WFFullScreenSystemBarsHandler()
            // The scaffold gets the same scaffoldState whose snackbarHostState the reachability
            // callback uses, so the callback's snackbars appear in WFSnackBarHost.
            Scaffold(
                modifier = Modifier.applyNavigationBarPaddingIfHasSoftKeys(),
                scaffoldState = scaffoldState,
                snackbarHost = {
                    WFSnackBarHost(hostState = it)
                },
                backgroundColor = WahooTheme.colors.backgroundDefault,
                content = { paddingValues ->
                    WFHistoryTabView(
                        modifier = Modifier.padding(paddingValues),
                        navigator = rememberWebViewNavigator(),
                        isActive = true,
                        workoutSummaryId = workoutSummaryId,
                        onBackPressed = { finish() },
                    )
                }
            )

            // The sheet state is remembered in ContentView, not inside this composable. It
            // therefore keeps its value while the modal leaves and re-enters composition as
            // showModal changes.
            UniversalLinkHandlerModal(
                universalLinkHandlerViewModel = universalLinkHandlerViewModel,
                universalLinkHandlerSheetState = universalLinkHandlerSheetState
            )
        }
    }

    @Composable
    private fun UniversalLinkHandlerModal(
        universalLinkHandlerViewModel: WFUniversalLinkHandlerViewModel,
        universalLinkHandlerSheetState: WFModalBottomSheetDialogState,
    ) {
        // The scope is tied to this composable's place in the composition and is handed to the
        // sheet content, which runs its coroutines in it.
        val coroutineScope = rememberCoroutineScope()

        // Each new showModal value from the view model triggers a recomposition that adds or
        // removes the sheet.
        val showModal by universalLinkHandlerViewModel.showModal.collectAsState()

        if (showModal) {
            // While the sheet is shown, back presses are consumed here and do nothing. They
            // neither finish the activity nor reach the scaffold's content.
            BackHandler { /* do nothing */ }
            // The activity result launchers are registered inside the sheet content. They exist
            // only while showModal is true, and their results are dropped.
            WFModalBottomSheetDialog(
                sheetState = universalLinkHandlerSheetState,
                onDismissRequest = { universalLinkHandlerViewModel.dismissModal() },
                content = {
                    // Device details are not opened from this screen.
                    UniversalLinkHandlerModalContent(
                        viewModel = universalLinkHandlerViewModel,
                        quickStartLauncher = rememberLauncherForActivityResult(
                            contract = WFQuickStartActivity.Companion.LaunchContract(),
                            onResult = { _ -> /* do nothing */ }
                        ),
                        quickStartElemntLauncher = rememberLauncherForActivityResult(
                            contract = WFQuickStartElemntActivity.Companion.LaunchContract(),
                            onResult = { _ -> /* do nothing */ }
                        ),
                        onLaunchDeviceDetails = { /* do nothing */ },
                        sheetState = universalLinkHandlerSheetState,
                        scope = coroutineScope,
                    )
                },
            )
        }
    }
}
