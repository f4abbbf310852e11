/*
 * Shows the firmware-update step of quick start for one sensor and picks a Bluetooth or a Wi-Fi
 * update flow from isFwuWifiOnly() on the activity view model's sensor. The entry composable
 * creates both update view models, keyed by sensor name. It also creates a network reachability
 * view model whose callback posts to this page's snackbar. Then it lays out a Scaffold whose top
 * bar and body each read the status of the active flow. Back, the up arrow and the close action
 * all depend on canCancel() of that status. When the flow ends, treadmills move on to the pace
 * display page and every other product type finishes the activity.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.IconButton
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFLifecycleHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.fwu.WFFwuProductImageContent
import com.ralrevio.fitness.ui.fwu.WFFwuStatusProgressContent
import com.ralrevio.fitness.ui.fwu.WFFwuStatusImageTextContent
import com.ralrevio.fitness.ui.fwu.WFFwuWifiStatusProgressContent
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.utils.isFwuWifiOnly
import com.ralrevio.fitness.viewmodel.WFFwuViewModel
import com.ralrevio.fitness.viewmodel.WFFwuWifiViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFQuickStartActivityViewModel
import com.ralrevio.fitness.viewmodel.WFQuickStartBleFwuCheckState
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Composable lambda value that wraps WFSnackBarHost, for any slot typed (SnackbarHostState) ->
 * Unit.
 */
internal val snackbar_composable: @Composable (SnackbarHostState) -> Unit = @Composable { hostState ->
  WFSnackBarHost(hostState = hostState)
}

/**
 * Content of the exit button in the top bar: the close drawable at the theme icon size, tinted
 * with the primary text color, with the Close string as its accessibility description.
 */
internal val navbar_end_composable: @Composable () -> Unit = @Composable {
  Image(
    painterResource(id = R.drawable.ic_close),
    stringResource(id = R.string.Close),
    Modifier.size(WahooTheme.dimens.iconSize),
    colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
  )
}

private const val TAG = "WFQuickStartPageFwuContent"

@Composable
fun WFQuickStartPageFwuContent(
  modifier: Modifier = Modifier,
  viewModel: WFQuickStartActivityViewModel,
  navController: NavHostController,
  sensor: StdSensor,
  onExit: () -> Unit,
) {
  val context = LocalContext.current
  val view = LocalView.current

  val scaffoldState = rememberScaffoldState()
  // The two update view models use different key prefixes, so they never collide in the store. The
  // sensor-name suffix means that after a sensor named B, a sensor named A gets fresh instances
  // instead of B's. Both are created whichever path is shown, because the top bar and the back
  // handler collect both statuses.
  val fwuViewModel = viewModel(
    key = "WFQuickStartPageFwuContent-FWU-${sensor.name}"
  ) {
    WFFwuViewModel(
      sensor = sensor,
      onAnnounceAccessibility = { accString -> view.announceForAccessibility(accString) }
    )
  }
  val fwuWifiViewModel = viewModel(
    key = "WFQuickStartPageFwuContent-WiFiFWU-${sensor.name}"
  ) {
    WFFwuWifiViewModel(
      sensor = sensor,
      onAnnounceAccessibility = { accString -> view.announceForAccessibility(accString) }
    )
  }
  // There is no key here, so one reachability view model is shared per store whatever the sensor.
  // The factory runs only when the store has no instance yet, and the instance outlives a
  // recreated activity, so the callback is set on it in every composition, with this
  // composition's context and snackbar state.
  val onNetworkReachabilityChanged: (Boolean) -> Unit = { isReachable ->
    WFNetworkReachabilityStatusHandler.onChanged(
      context,
      scaffoldState.snackbarHostState,
      isReachable
    )
  }
  val networkReachabilityViewModel = viewModel {
    WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
  }
  networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged
  WFViewModelLifecycleHandler(
    viewModels = listOf(
      viewModel,
      fwuViewModel,
      fwuWifiViewModel,
      networkReachabilityViewModel
    )
  )
  
  // The snackbar slot uses the scaffoldState whose snackbarHostState the reachability callback
  // above posts to.
  Scaffold(
    modifier = modifier
      .applyNavigationBarPaddingIfHasSoftKeys()
      .fillMaxSize(),
    scaffoldState = scaffoldState,
    topBar = {
      TopAppBar(
        viewModel = viewModel,
        fwuViewModel = fwuViewModel,
        fwuWifiViewModel = fwuWifiViewModel,
        navController = navController,
        onExit = onExit
      )
    },
    snackbarHost = { WFSnackBarHost(hostState = it) },
    backgroundColor = WahooTheme.colors.backgroundDefault,
    content = { paddingValues ->
      Content(
        modifier = Modifier.padding(paddingValues),
        viewModel = viewModel,
        fwuViewModel = fwuViewModel,
        fwuWifiViewModel = fwuWifiViewModel,
        navController = navController
      )
    }
  )
}

/**
 * Body of the page: the product image, then the Wi-Fi or Bluetooth flow chosen by isFwuWifiOnly(),
 * with a back handler tied to the active flow's cancel rule.
 */
@Composable
private fun Content(
  modifier: Modifier = Modifier,
  viewModel: WFQuickStartActivityViewModel,
  fwuViewModel: WFFwuViewModel,
  fwuWifiViewModel: WFFwuWifiViewModel,
  navController: NavHostController,
) {
  // Both statuses are collected whichever path is shown, because the back handler only picks
  // between them when it runs.
  val fwuStatus by fwuViewModel.status.collectAsState()
  val fwuWifiStatus by fwuWifiViewModel.status.collectAsState()
  
  // Back navigation is only allowed while the running update can be cancelled
  BackHandler {
    // BackHandler is enabled by default, so when canCancel() is false the press is still consumed
    // and nothing happens. The delegated statuses are read when the press occurs, so the latest
    // collected value decides.
    val canCancel = if (viewModel.sensor.isFwuWifiOnly()) {
      fwuWifiStatus.canCancel()
    } else {
      fwuStatus.canCancel()
    }
    if (canCancel) {
      navController.navigateUp()
    }
  }
  
  Column(
    modifier = modifier
      .navigationBarsPadding()
      .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
      .padding(
        top = WahooTheme.dimens.verticalPaddingLg,
        bottom = WahooTheme.dimens.verticalPadding
      ),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // The product image always comes from the Bluetooth view model, on the Wi-Fi path too.
    WFFwuProductImageContent(viewModel = fwuViewModel)
    if (viewModel.sensor.isFwuWifiOnly()) {
      FwuWifiContent(
        viewModel = viewModel,
        fwuWifiViewModel = fwuWifiViewModel,
        navController = navController
      )
    } else {
      FwuBleContent(
        viewModel = viewModel,
        fwuViewModel = fwuViewModel,
        navController = navController
      )
    }
  }
}

/**
 * Top bar with an empty title, an up arrow and a fading close action, both gated by canCancel() of
 * the active flow's status.
 */
@Composable
private fun TopAppBar(
  modifier: Modifier = Modifier,
  viewModel: WFQuickStartActivityViewModel,
  fwuViewModel: WFFwuViewModel,
  fwuWifiViewModel: WFFwuWifiViewModel,
  navController: NavHostController,
  onExit: () -> Unit
) {
  val fwuStatus by fwuViewModel.status.collectAsState()
  val fwuWifiStatus by fwuWifiViewModel.status.collectAsState()
  
  val canCancel = if (viewModel.sensor.isFwuWifiOnly()) {
    fwuWifiStatus.canCancel()
  } else {
    fwuStatus.canCancel()
  }
  val scrollState = rememberScrollState()
  
  WFScrollableTopAppBar(
    modifier = modifier,
    title = "",
    colors = WFTopAppBarDefaults.topAppBarColors(
      containerColor = WahooTheme.colors.backgroundDefault,
      scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4,
    ),
    homeAsUpEnabled = true,
    onNavigationIconClicked = {
      val canNavigateUp = if (viewModel.sensor.isFwuWifiOnly()) {
        // Read from the delegated status when the click happens, so the status at that moment
        // decides whether up navigation runs.
        fwuWifiStatus.canCancel()
      } else {
        fwuStatus.canCancel()
      }
      if (canNavigateUp) {
        navController.navigateUp()
      }
    },
    scrollState = scrollState,
    actions = {
      WFAnimatedVisibility(
        visible = if (viewModel.sensor.isFwuWifiOnly()) {
          fwuWifiStatus.canCancel()
        } else {
          fwuStatus.canCancel()
        },
        enter = fadeIn(),
        exit = fadeOut()
      ) {
        // The close button's ripple uses the theme's selected-state color instead of the default.
        CompositionLocalProvider(
          LocalRippleConfiguration provides RippleConfiguration(
            color = WahooTheme.colors.primaryStatesSelected
          )
        ) {
          IconButton(onClick = { onExit() }) { navbar_end_composable() }
        }
      }
    }
  )
}

/**
 * Wi-Fi update flow. The update check starts from the onCreate callback given to
 * WFLifecycleHandler, and WFFwuWifiStatusProgressContent shows progress. Treadmills get a Continue
 * button that leads to the pace display page. Every other product type gets Done, which finishes
 * the hosting activity.
 */
@Composable
private fun FwuWifiContent(
  modifier: Modifier = Modifier,
  viewModel: WFQuickStartActivityViewModel,
  fwuWifiViewModel: WFFwuWifiViewModel,
  navController: NavHostController,
) {
  val activity = LocalActivity.current
  WFLifecycleHandler(
    onCreate = { fwuWifiViewModel.startFwuCheck() }
  )
  WFFwuWifiStatusProgressContent(
    modifier = modifier,
    viewModel = fwuWifiViewModel,
    continueText = if (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL) {
      stringResource(R.string.Continue)
    } else {
      stringResource(R.string.Done)
    },
    onContinue = {
      if (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL) {
        navController.navigate(WFNavHostDestination.QuickStartPaceDisplay, WFNavHostDestinationArgs.None)
      } else {
        activity.finish()
      }
    }
  )
}

/**
 * Bluetooth update flow, switched with a crossfade on the activity view model's bleFwuCheckState.
 * UP_TO_DATE shows the up-to-date page. AVAILABLE shows update progress, using the same Continue
 * or Done rule as the Wi-Fi flow.
 */
@Composable
private fun FwuBleContent(
  modifier: Modifier = Modifier,
  viewModel: WFQuickStartActivityViewModel,
  fwuViewModel: WFFwuViewModel,
  navController: NavHostController,
) {
  val activity = LocalActivity.current
  val bleFwuCheckState by viewModel.bleFwuCheckState.collectAsState()
  Crossfade(
    targetState = bleFwuCheckState,
    modifier = modifier,
    label = "",
    content = { state ->
      when (state) {
        WFQuickStartBleFwuCheckState.UP_TO_DATE -> {
          WFQuickStartFwuUpToDateContent(viewModel = viewModel, navController = navController)
        }
        WFQuickStartBleFwuCheckState.AVAILABLE -> {
          WFFwuStatusProgressContent(
            viewModel = fwuViewModel,
            continueText = if (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL) {
              stringResource(R.string.Continue)
            } else {
              stringResource(R.string.Done)
            },
            onContinue = {
              if (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL) {
                navController.navigate(
                  destination = WFNavHostDestination.QuickStartPaceDisplay,
                  WFNavHostDestinationArgs.None
                )
              } else {
                activity.finish()
              }
            }
          )
        }
        else -> {
          // Fallback for every other check state: the checking-for-updates text in the info color,
          // with a loading indicator.
          WFFwuStatusImageTextContent(
            text = stringResource(R.string.Checking_for_updates_elipsis),
            color = WahooTheme.colors.infoMain,
            isLoading = true,
          )
        }
      }
    }
  )
}
