/*
 * Shows a bike-fit web page for one sensor inside a Compose scaffold, backed by a view model for
 * that sensor and configuration and by a network reachability view model. The Int overload looks
 * up the sensor and hands off to the StdSensor overload. That overload builds the scaffold and
 * delegates to SetupContent, which owns the web view, back handling and an offline fallback.
 * requestUrl picks the page address for both the first load and every retry. Links tapped in the
 * page open in a custom tab, and a CLOSE message from the page navigates up.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.graphics.Color
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.loadBlankPage
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFWebViewClient
import com.ralrevio.compose.ui.WFWebView
import com.ralrevio.compose.ui.rememberWebViewNavigator
import com.ralrevio.compose.ui.rememberWebViewState
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.ui.view.WFMFEOfflineStateView
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.utils.webView.WFWebViewMessageHandler
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessagePayload
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageTask
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.CloudServerType
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val TAG = "WFKickrBikeFitView"

@Composable
fun WFKickrBikeFitView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
    configId: String,
    showFitResults: Boolean
) {
    // When the manager has no sensor for sensorId, the let block is skipped and this composable
    // emits nothing.
    StdSensorManager.get().getSensor(sensorId)?.let { sensor ->
        WFKickrBikeFitView(
            modifier = modifier,
            navController = navController,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            sensor = sensor,
            configId = configId,
            showFitResults = showFitResults
        )
    }
}

@Composable
fun WFKickrBikeFitView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
    configId: String,
    showFitResults: Boolean
) {
    // The cast throws if the local activity is not a ComponentActivity, because the view models
    // below need it as their context.
    val activity = LocalActivity.current as ComponentActivity
    val scaffoldState = rememberScaffoldState()

    // The key combines sensor name and configId, so each pair gets its own instance; for example,
    // sensor "A" with config "c1" uses key "WFKickrBikeFitView-A/c1".
    val scbViewModel: WFKickrBikeProfileViewModel = viewModel(
        key = "WFKickrBikeFitView-${sensor.name}/$configId"
    ) {
        WFKickrBikeProfileViewModel(activity, sensor, configId)
    }

    // The view model outlives a recreated activity, so its callback is set in every composition.
    val onNetworkReachabilityChanged: (Boolean) -> Unit = {
        WFNetworkReachabilityStatusHandler.onChanged(
            context = activity,
            snackbarHostState = scaffoldState.snackbarHostState,
            isNetworkReachable = it
        )
    }
    val reachabilityViewModel: WFNetworkReachabilityViewModel = viewModel {
        WFNetworkReachabilityViewModel(
            context = activity,
            onNetworkReachabilityChanged = onNetworkReachabilityChanged
        )
    }
    // The factory lambda above runs only when no instance is stored yet, so this assignment is
    // what replaces the callback on later compositions.
    reachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

    WFViewModelLifecycleHandler(
        viewModels = listOf(
            scbViewModel,
            reachabilityViewModel
        )
    )

    // System bar color is applied only while this screen is active. It uses the elevated paper
    // color when the tab bar is visible and the default background otherwise.
    if (isActive) {
        WFSystemBarsHandler(
            color = if (isTabBarVisible) WahooTheme.colors.backgroundPaperElevation4 else WahooTheme.colors.backgroundDefault
        )
    }

    Scaffold(
        modifier = modifier
            .statusBarsPadding()
            .navigationBarsPadding(),
        scaffoldState = scaffoldState,
        snackbarHost = { snackbarHostState ->
            WFSnackBarHost(hostState = snackbarHostState)
        },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { contentPadding ->
        SetupContent(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            model = scbViewModel,
            navController = navController,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            showFitResults = showFitResults
        )
    }
}

@Composable
private fun SetupContent(
    modifier: Modifier = Modifier,
    model: WFKickrBikeProfileViewModel,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    showFitResults: Boolean
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Set by the web client on a host lookup failure and cleared by retry; remembered so the
    // overlay survives recomposition.
    var showPageFailedToLoad by remember { mutableStateOf(false) }

    val webViewNavigator = rememberWebViewNavigator()
    // The URL and headers are built here the same way as in the retry path, so both loads request
    // the same page.
    val webViewState = rememberWebViewState(
        url = requestUrl(
            context = context,
            showFitResults = showFitResults,
            model = model
        ),
        additionalHttpHeaders = WFMFEUtils.generateHeaderValues()
    )

    // Back is intercepted only while active. It steps back through web history first and leaves
    // the screen only when the web view has no history.
    BackHandler(isActive) {
        if (webViewNavigator.canGoBack) {
            webViewNavigator.navigateBack()
        } else {
            navController.navigateUp()
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        val client = object : WFWebViewClient() {
            // Every link the page tries to open is handed to a custom tab, and returning true
            // stops the web view from loading it itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val uri = request.url

                WFIntentLauncher.launchCustomChromeTab(context, uri)

                return true
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // The superclass runs first so its own error handling still takes place before the
                // offline check.
                super.onReceivedError(view, request, error)

                if (error != null) {
                    val requestUrl = request?.url?.toString()
                    // Only a host lookup failure for the URL the client last loaded shows the
                    // offline view. Errors for other requests, such as subresources, or with other
                    // codes are ignored.
                    if ((requestUrl == state.lastLoadedUrl) && (error.errorCode == WebViewClient.ERROR_HOST_LOOKUP)) {
                        // Loading a blank page clears the error page so nothing shows through
                        // beneath the offline overlay.
                        view.loadBlankPage()
                        showPageFailedToLoad = true
                    }
                }
            }
        }

        val messageHandler = object : WFWebViewMessageHandler() {
            override fun handlePostMessage(task: WFWebViewPostMessageTask, payload: WFWebViewPostMessagePayload?) {
                when (task) {
                    // Navigation runs on the main dispatcher because the handler does not assume
                    // which thread delivers the message. Every other task is ignored.
                    WFWebViewPostMessageTask.CLOSE -> coroutineScope.launch {
                        withContext(Dispatchers.Main) {
                            navController.navigateUp()
                        }
                    }
                    else -> {
                        // no-op
                    }
                }
            }
        }

        // The web view is made transparent on creation so the scaffold background shows until the
        // page paints.
        WFWebView(
            modifier = Modifier
                .fillMaxSize()
                .imePadding(), // keeps focused form fields above the keyboard
            state = webViewState,
            navigator = webViewNavigator,
            onCreated = {
                it.setBackgroundColor(Color.TRANSPARENT)
            },
            client = client,
            messageHandler = messageHandler
        )

        // The overlay is drawn over the web view inside the same Box. Retry rebuilds the URL and
        // headers, loads them through the navigator and then hides the overlay.
        if (showPageFailedToLoad) {
            WFMFEOfflineStateView(
                modifier = Modifier.fillMaxSize(),
                onRetry = {
                    webViewNavigator.loadUrl(
                        url = requestUrl(
                            context = context,
                            showFitResults = showFitResults,
                            model = model
                        ),
                        additionalHttpHeaders = WFMFEUtils.generateHeaderValues()
                    )
                    showPageFailedToLoad = false
                }
            )
        }
    }
}

/**
 * A URL override for the bike-fit type takes precedence. Otherwise the URL comes from the current
 * cloud's server type together with the model's product type and config cloud id. When no cloud id
 * is current, orEmpty leaves the base as an empty string.
 */
private fun requestUrl(
    context: Context,
    showFitResults: Boolean,
    model: WFKickrBikeProfileViewModel
): String {
    val urlOverride = WFMFEUtils.getMFEUrlOverride(context, WFMFEUtils.MFEType.KICKR_BIKE_FIT)

    val baseUrl = urlOverride ?: run {
        CloudId.getCurrent()?.let { cloudId ->
            CloudServerType.getBikeFitUrl(
                cloudId.cloudServerType,
                model.wahooProductType,
                model.productConfigCloudId
            ).urlStr
        }.orEmpty()
    }

    // When showFitResults is true, the ShowResult query parameter is passed with true. Otherwise
    // appendQueryParams is called with only the base URL.
    return if (showFitResults) {
        WFMFEUtils.appendQueryParams(baseUrl, true, WFMFEUtils.WFMFEQueryParam.ShowResult)
    } else {
        WFMFEUtils.appendQueryParams(baseUrl)
    }
}
