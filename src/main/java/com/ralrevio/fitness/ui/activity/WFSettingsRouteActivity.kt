package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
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
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel

/**
 * WFSettingsRouteActivity: activity to launch a provided settings route.
 */
class WFSettingsRouteActivity : WFBaseActivity() {
  companion object {
    private const val TAG: String = "WFSettingsRouteActivity"

    private const val INTENT_KEY_ROUTE: String = "route"

    fun launch(activity: Activity, route: String) {
      val intent = Intent(activity, WFSettingsRouteActivity::class.java).apply {
        putExtra(INTENT_KEY_ROUTE, route)
      }

      // Opens with a bottom-to-top slide animation.
      activity.startActivity(
        intent = intent,
        enterAnim = R.anim.slide_bottom_to_top_in,
        exitAnim = R.anim.slide_bottom_to_top_out
      )
    }
  }

  @Composable
  fun ContentView(
    route: String
  ) {
    val context = LocalContext.current
    // Shared by the view model callback and the view, so both use the same snackbar host.
    val scaffoldState = rememberScaffoldState()

    // The factory runs only when this screen has no such view model yet, and the view model is
    // kept when the activity is recreated. The callback is therefore set on it in every
    // composition. It captures the context and this scaffold's snackbar host, so reachability
    // changes show in the snackbar of the view below.
    val onNetworkReachabilityChanged: (Boolean) -> Unit = { status ->
      WFNetworkReachabilityStatusHandler.onChanged(
        context,
        scaffoldState.snackbarHostState,
        status
      )
    }
    viewModel<WFNetworkReachabilityViewModel>(
      factory = viewModelFactory {
        initializer {
          WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
        }
      }
    ).also {
      it.onNetworkReachabilityChanged = onNetworkReachabilityChanged
      WFViewModelLifecycleHandler(viewModels = listOf(it))
    }

    WFComposeTheme(darkTheme = true) {
      WFSystemBarsHandler(
        color = WahooTheme.colors.backgroundDefault,
        navigationBarColor = WahooTheme.colors.backgroundDefault
      )

      // Back and the close event both just finish this activity. The route gets the Drawer query
      // param appended before it is shown.
      WFSettingsMFEView(
        modifier = Modifier
          .statusBarsPadding()
          .navigationBarsPadding()
          .fillMaxSize(),
        scaffoldState = scaffoldState,
        isActive = true,
        route = WFMFEUtils.appendQueryParams(route, false, WFMFEUtils.WFMFEQueryParam.Drawer),
        onHandleSettingsCloseEvent = { finish() },
        onBackPressed = { finish() }
      )
    }
  }

  override fun getNavigationDirection(): Int {
    return 0
  }

  override fun TAG(): String {
    return TAG
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A missing extra becomes an empty route, so the screen still composes instead of failing on
    // null.
    val route = intent.getStringExtra(INTENT_KEY_ROUTE) ?: ""

    setContent {
      // Composables below can reach this activity through LocalActivity.
      CompositionLocalProvider(
        LocalActivity provides this
      ) {
        ContentView(
          route = route
        )
      }
    }
  }
}
