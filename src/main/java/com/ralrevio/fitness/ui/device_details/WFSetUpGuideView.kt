/*
 * Shows a device set-up guide screen. Its content is either a WebView that loads a set-up page or,
 * for product type 45, a settings view opened at a guided-video route. The public composable
 * creates a network reachability view model. That view model's callback posts snackbars through a
 * file-level host reference, which each shown screen registers and later clears. SetupContent
 * builds the page address with requestUrl, routes back presses through the WebView history, and
 * covers the page with an offline view when the host lookup fails. A completion message from the
 * page and the navigation icon each record a set-up-guide analytics event, with didComplete true
 * or false, before onNavigateUp runs.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralrevio.compose.extensions.loadBlankPage
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFWebViewClient
import com.ralrevio.compose.ui.WFWebView
import com.ralrevio.compose.ui.rememberWebViewNavigator
import com.ralrevio.compose.ui.rememberWebViewState
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_SetupGuidesCompleted
import com.ralrevio.fitness.ui.view.WFMFEOfflineStateView
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.utils.WFSetUpGuideUtils
import com.ralrevio.fitness.utils.webView.WFWebViewMessageHandler
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessagePayload
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageRouteType
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageTask
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.analytics.StdAnalyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Snackbar host of the set-up guide currently shown, read by the reachability callback.
private var reachabilitySnackbarHost: SnackbarHostState? = null

/**
 * @param modifier Modifier for top level element represented by this composable
 * @param isModal shows a close icon instead of the back icon when true
 * @param productType product type of the device whose setup guide is shown
 */
@Composable
fun WFSetUpGuideView(
    modifier: Modifier = Modifier,
    isModal: Boolean,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    productType: Int,
    hardwareVersion: Int?,
    onNavigateUp: () -> Unit
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    // The factory runs only when the view model is first created. It captures the application
    // context and reads the snackbar host of the screen currently shown, so reachability changes
    // appear as snackbars on this screen.
    val appContext = context.applicationContext
    // While no screen has registered a snackbar host, the callback sees null and drops the
    // reachability change without showing anything.
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(appContext) { isOnline ->
                    reachabilitySnackbarHost?.let { hostState ->
                        WFNetworkReachabilityStatusHandler.onChanged(
                            appContext,
                            hostState,
                            isOnline
                        )
                    }
                }
            }
        }
    )
    // Keyed on the host state, so a new host re-registers itself. On dispose the global is cleared
    // only if it still holds this host. Example: screen A registers host A, then screen B
    // registers host B. When A is disposed, the global still holds B, so it is left alone.
    DisposableEffect(scaffoldState.snackbarHostState) {
        val hostState = scaffoldState.snackbarHostState
        reachabilitySnackbarHost = hostState
        onDispose {
            if (reachabilitySnackbarHost === hostState) reachabilitySnackbarHost = null
        }
    }
    WFViewModelLifecycleHandler(
        viewModels = listOf(
            networkReachabilityViewModel
        )
    )

    // Navigation bar padding is added only when the tab bar is hidden. Status bar padding and the
    // top bar are both dropped for product type 45. That variant therefore draws from the top edge
    // and relies on its own content for navigation.
    Scaffold(
        modifier = modifier
            .then(
                if (isTabBarVisible) {
                    Modifier
                } else {
                    Modifier.navigationBarsPadding()
                }
            ).then(
                // 45 is KICKR RUN
                if (productType != 45) {
                    Modifier.statusBarsPadding()
                } else {
                    Modifier
                }
            ),
        scaffoldState = scaffoldState,
        topBar = {
            if (productType != 45) {
                TopAppBar(
                    isModal = isModal,
                    onNavigateUp = onNavigateUp
                )
            }
        },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { innerPadding ->
        if (productType != 45) {
            SetupContent(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                productType = productType,
                hardwareVersion = hardwareVersion,
                onNavigateUp = onNavigateUp
            )
        } else {
            SetupContentKickrRun(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                isModal = isModal,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                onNavigateUp = onNavigateUp
            )
        }
    }
}

/**
 * Tapping the navigation icon records the guide as not completed before navigating up. The icon is
 * a close image when isModal is true and a back button otherwise.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    isModal: Boolean,
    onNavigateUp: () -> Unit
) {
    WFCenterAlignedTopAppBar(
        modifier = modifier,
        title = stringResource(id = R.string.Set_up),
        homeAsUpEnabled = true,
        navigationIcon = { tint ->
            if (isModal) {
                Image(
                    painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = "close",
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(tint)
                )
            } else {
                DefaultBackButton(navigationIconTint = tint)
            }
        },
        onNavigationIconClicked = {
            StdAnalyticsManager.trackEvent(
                StdAnalyticsEvent_SetupGuidesCompleted(didComplete = false)
            )
            onNavigateUp()
        },
        elevation = WahooTheme.dimens.appBarElevationOnScroll
    )
}

@Composable
private fun SetupContent(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    productType: Int,
    hardwareVersion: Int?,
    onNavigateUp: () -> Unit
) {

    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Set only by the host-lookup failure handler and cleared only by the retry action. It decides
    // whether the offline view covers the WebView.
    var showPageFailedToLoad by remember {
        mutableStateOf(false)
    }

    val webViewNavigator = rememberWebViewNavigator()
    // The initial page carries the headers from WFMFEUtils.generateHeaderValues. The retry action
    // sends a fresh set of headers with its reload.
    val webViewState = rememberWebViewState(
        url = requestUrl(context, productType, hardwareVersion),
        additionalHttpHeaders = WFMFEUtils.generateHeaderValues()
    )

    // Handles back only while this screen is active, so an inactive tab does not take the press.
    // It walks back through the WebView history first and leaves the screen only when no earlier
    // page exists.
    BackHandler(enabled = isActive) {
        if (webViewNavigator.canGoBack) {
            webViewNavigator.navigateBack()
        } else {
            onNavigateUp()
        }
    }

    // System bar styling is applied only while active, so the active screen sets the bars. It goes
    // full screen when the tab bar is visible and otherwise colours only the navigation bar.
    if (isActive) {
        if (isTabBarVisible) {
            WFFullScreenSystemBarsHandler()
        } else {
            WFSystemBarsHandler(
                navigationBarColor = WahooTheme.colors.backgroundDefault
            )
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {

        val webViewModifier = Modifier
            .fillMaxSize()
            .imePadding() // move up when keyboard is active

        // Only a ROUTE task whose payload route type is OUT_OF_BOX_COMPLETED has any effect. All
        // other tasks, and a null payload, are ignored.
        val webViewMessageHandler = object : WFWebViewMessageHandler() {
            override fun handlePostMessage(
                task: WFWebViewPostMessageTask,
                payload: WFWebViewPostMessagePayload?
            ) {
                when (task) {
                    WFWebViewPostMessageTask.ROUTE -> {
                        if (payload?.routeType == WFWebViewPostMessageRouteType.OUT_OF_BOX_COMPLETED) {
                            StdAnalyticsManager.trackEvent(
                                StdAnalyticsEvent_SetupGuidesCompleted(didComplete = true)
                            )

                            // Moves onNavigateUp onto the main thread, whatever thread delivers
                            // the post message.
                            coroutineScope.launch {
                                withContext(Dispatchers.Main) {
                                    onNavigateUp()
                                }
                            }
                        }
                    }

                    else -> {
                    }
                }
            }
        }

        // Every navigation the page asks to make is handed to WFIntentLauncher, and the WebView
        // itself never follows it.
        val webViewClient = object : WFWebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                // We want to open the link in new chrome tab custom web activity.
                WFIntentLauncher.launchCustomChromeTab(
                    context = context,
                    uri = request.url
                )
                // Returning true tells the WebView that the URL was handled, so it does not load
                // the link in place.
                return true
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // A null error, a failed request whose URL differs from the client's
                // lastLoadedUrl, or an error other than ERROR_HOST_LOOKUP leaves the page as it
                // is. Only a failed DNS lookup of the loaded page switches to the offline view.
                error?.let {
                    // show the offline view when the host of the loaded page could not be resolved
                    val loadErrorUrl = request?.url?.toString()
                    val currentUrl = state.lastLoadedUrl
                    if (loadErrorUrl == currentUrl) {
                        if (error.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                            // Replaces the WebView's own error page with a blank page, and the
                            // offline view is then drawn over it.
                            view.loadBlankPage()
                            showPageFailedToLoad = true
                        }
                    }
                }
            }
        }

        // The transparent background lets the scaffold's background colour show through while the
        // page loads or stays blank.
        WFWebView(
            modifier = webViewModifier,
            state = webViewState,
            navigator = webViewNavigator,
            onCreated = { webView ->
                webView.setBackgroundColor(Color.Transparent.toArgb())
            },
            messageHandler = webViewMessageHandler,
            client = webViewClient
        )

        // Drawn after the WebView inside the Box, so it sits on top of it. Retry rebuilds the URL
        // and headers, reloads through the navigator, and hides this overlay.
        if (showPageFailedToLoad) {
            WFMFEOfflineStateView(
                modifier = Modifier.fillMaxSize(),
                onRetry = {
                    val url = requestUrl(context, productType, hardwareVersion)
                    webViewNavigator.loadUrl(
                        url = url,
                        additionalHttpHeaders = WFMFEUtils.generateHeaderValues()
                    )
                    showPageFailedToLoad = false
                }
            )
        }
    }
}

/**
 * Prefers the override from WFMFEUtils.getMFEUrlOverride for SETUP_GUIDES. Failing that, it uses
 * WFSetUpGuideUtils.getSetupUrl for the product type and hardware version, and if both are null it
 * uses an empty string. The result is then passed through WFMFEUtils.appendQueryParams before
 * being returned.
 */
private fun requestUrl(
    context: Context,
    productType: Int,
    hardwareVersion: Int?
): String {
    var mfeUrl = WFMFEUtils.getMFEUrlOverride(
        context,
        WFMFEUtils.MFEType.SETUP_GUIDES
    ) ?: WFSetUpGuideUtils.getSetupUrl(productType, hardwareVersion) ?: ""
    // launch the URL without any extra query parameters
    mfeUrl = WFMFEUtils.appendQueryParams(mfeUrl)
    return mfeUrl
}

// KICKR RUN shows the guided video page through the settings MFE
@Composable
private fun SetupContentKickrRun(
    modifier: Modifier = Modifier,
    isModal: Boolean,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    onNavigateUp: () -> Unit
) {
    // System bars are set only while active. With the tab bar visible, the full-screen handler
    // gets the default background colour. Otherwise both the bar colour and the navigation bar
    // colour use that background.
    if (isActive) {
        if (isTabBarVisible) {
            WFFullScreenSystemBarsHandler(
                color = WahooTheme.colors.backgroundDefault
            )
        } else {
            WFSystemBarsHandler(
                color = WahooTheme.colors.backgroundDefault,
                navigationBarColor = WahooTheme.colors.backgroundDefault
            )
        }
    }

    // add the `drawer` query param when shown as a modal
    val queryParams = if (isModal) {
        // Only a modal presentation adds the Drawer parameter. A non-modal screen passes an empty
        // array, so the spread adds no extra parameters to the route.
        arrayOf(WFMFEUtils.WFMFEQueryParam.Drawer)
    } else {
        // The route string is passed to appendQueryParams with false and the spread parameters.
        // Unhandled settings routes and back presses both go straight to onNavigateUp, and this
        // path records no analytics event.
        emptyArray<WFMFEUtils.WFMFEQueryParam>()
    }

    // Any route message from the settings view ends the guide, and back also just navigates up.
    WFSettingsMFEView(
        modifier = modifier,
        isActive = isActive,
        route = WFMFEUtils.appendQueryParams(
            "onboarding/guided-video/0/?video_link",
            false,
            *queryParams
        ),
        onUnhandledSettingsRouteEvent = {
            onNavigateUp()
        },
        onBackPressed = onNavigateUp
    )
}
