/*
 * Builds a WFUniversalLinkHandlerViewModel with one callback per kind of universal link target,
 * wiring each to the sheet state, the pager, the home tab's nav controller or an activity launcher
 * captured at construction. Most callbacks hide the modal sheet through its state and, inside the
 * callback given to hide, dismiss the modal on the view model before starting another activity.
 * The settings callback instead runs in the coroutine scope, moves the pager to the home tab and
 * pushes the settings destination unless it is already shown. The class is itself a function from
 * CreationExtras to the view model, so it can be passed wherever such a creator is expected.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UniversalLinkHandlerViewModelFactory(
    private val context: Context,
    private val universalLink: WFUniversalLink?,
    private val universalLinkHandlerSheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val activity: ComponentActivity,
    private val mainActivity: WFMainActivity,
    private val setupGuideLauncher: ManagedActivityResultLauncher<WFSetUpGuideActivity.Companion.LaunchParams, WFSetUpGuideActivity.Companion.Result>,
    private val pagerState: PagerState,
    private val homeTabNavController: NavHostController,
    private val navigationItemsState: MutableState<List<WFBottomNavigationItem>>,
    private val addElemntLauncher: ManagedActivityResultLauncher<Void?, WFQrScanActivity.Companion.Result>
) : (CreationExtras) -> WFUniversalLinkHandlerViewModel {

    /**
     * The extras are not read; every value handed to the view model comes from the constructor.
     */
    override fun invoke(viewModel: CreationExtras): WFUniversalLinkHandlerViewModel {

        return WFUniversalLinkHandlerViewModel(
            context,
            universalLink,
            onOpenFwu = UniversalLinkHandlerFwuSheet(universalLinkHandlerSheetState, scope, activity),
            onOpenWorkoutSummary = UniversalLinkHandlerDetailsSheet(
                universalLinkHandlerSheetState,
                scope,
                mainActivity
            ),
            onOpenOutOfBox = { vm, productType, hardwareVersion, postLaunchQuickStart ->
                universalLinkHandlerSheetState.hide(scope) {
                    // Each sheet-hiding callback keeps the same order: hide the sheet, dismiss the
                    // modal on the view model, then launch.
                    vm.dismissModal()
                    // The setup guide opens with slide-bottom-to-top animations, and its result
                    // comes back through setupGuideLauncher, which is registered outside this
                    // class.
                    setupGuideLauncher.launch(
                        WFSetUpGuideActivity.Companion.LaunchParams(
                            productType,
                            hardwareVersion,
                            postLaunchQuickStart
                        ), ActivityOptionsCompat.makeCustomAnimation(
                            context,
                            R.anim.slide_bottom_to_top_in,
                            R.anim.slide_bottom_to_top_out
                        )
                    )
                }

            },
            onOpenSettings = { vm, _ ->
                scope.launch {
                    // indexOf gives -1 when HOME is not among the current items; if HOME is the
                    // third item, it gives 2 and the pager scrolls to page 2.
                    val indexOfHomeTab =
                        navigationItemsState.value.indexOf(
                            WFBottomNavigationItem.HOME
                        )
                    if (indexOfHomeTab != -1) {
                        pagerState.scrollToPage(indexOfHomeTab)
                    }

                    val currentBackStackEntry = homeTabNavController.currentBackStackEntry

                    // A null back stack entry gives a null route, which never equals the settings
                    // route, so navigation still happens.
                    val settingsRoute = currentBackStackEntry?.destination?.route
                    if (settingsRoute != WFNavHostDestination.Settings.route) {
                        // Selects the HOME tab through the navigate helper with the current items
                        // before settings is pushed onto the home tab's controller.
                        mainActivity.navigate(
                            scope,
                            pagerState,
                            navigationItemsState.value,
                            WFBottomNavigationItem.HOME
                        )
                        homeTabNavController.navigate(
                            destination = WFNavHostDestination.Settings,
                            args = WFNavHostDestinationArgs.None,
                        )
                    } else {
                        // When settings is already on top, nothing is pushed and only the view
                        // model is cleaned up.
                        vm.cleanupViewModel()
                    }
                }
            },
            onOpenPlayr = { vm, planId, workoutId ->
                universalLinkHandlerSheetState.hide(scope) {
                    vm.dismissModal()
                    // Started directly on mainActivity with the plan and workout ids, so no result
                    // launcher is involved.
                    WFPlayrActivity.launch(
                        mainActivity,
                        WFPlayrActivity.Companion.LaunchParams(
                            planId = planId,
                            workoutId = workoutId
                        )
                    )
                }
            },
            onOpenQrPairing = { vm ->
                universalLinkHandlerSheetState.hide(scope) {
                    vm.dismissModal()
                    // Input is null because the QR scan launcher takes Void?, and its result
                    // returns through addElemntLauncher.
                    addElemntLauncher.launch(
                        input = null,
                        ActivityOptionsCompat.makeCustomAnimation(
                            context,
                            R.anim.slide_bottom_to_top_in,
                            R.anim.slide_bottom_to_top_out
                        )
                    )
                }
            }
        )
    }
}
