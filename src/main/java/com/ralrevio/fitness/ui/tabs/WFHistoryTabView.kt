/*
 * Shows the history micro-frontend in a web view inside a Compose scaffold and turns its post
 * messages into native actions. The page URL comes from requestUrl and is recomputed when the app
 * cloud id config changes. The page is told to refresh when a cloud pull reports a recent change,
 * and both listeners run only between lifecycle start and stop. Page messages drive closing,
 * Health Connect status and sharing, file import and route creation, and sendWorkoutShareStatus
 * reports per-workout share state back through JavaScript. A host lookup failure on the main page
 * covers the web view with an offline view whose retry reloads it.
 */
package com.ralrevio.fitness.ui.tabs

import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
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
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.extensions.loadBlankPage
import com.ralrevio.compose.ui.WFWebViewClient
import com.ralrevio.compose.ui.WFWebViewNavigator
import com.ralrevio.compose.ui.WFWebView
import com.ralrevio.compose.ui.rememberWebViewState
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFLifecycleHandler
import com.ralrevio.fitness.manager.healthConnect.WFHealthConnectWorkoutSyncManager
import com.ralrevio.fitness.ui.view.WFMFEOfflineStateView
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.imePaddingMFE
import com.ralrevio.fitness.utils.webView.WFShareSiteData
import com.ralrevio.fitness.utils.webView.WFWebViewJavascriptAction
import com.ralrevio.fitness.utils.webView.WFWebViewJavascriptShareServiceStatusAction
import com.ralrevio.fitness.utils.webView.WFWebViewJavascriptShareServiceStatusForWorkoutAction
import com.ralrevio.fitness.utils.webView.WFWebViewMessageHandler
import com.ralrevio.fitness.utils.webView.WFWebViewNativeShareSites
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessagePayload
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageTask
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageViewId
import com.ralrevio.fitness.utils.webView.evaluateJavascript
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.CloudServerType
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.stdworkout.StdWorkoutId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * isActive controls whether this tab handles back presses and sets the system bar colours. A
 * non-null workoutSummaryId opens one activity, with drawer and bottom padding query parameters
 * added by requestUrl.
 */
@Composable
fun WFHistoryTabView(
    modifier: Modifier = Modifier,
    navigator: WFWebViewNavigator,
    isActive: Boolean,
    workoutSummaryId: Int? = null,
    onBackPressed: () -> Unit
) {
    val activity = LocalActivity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    // Set to true by onReceivedError after a host lookup failure and back to false by the retry
    // action.
    var showPageFailedToLoad by remember { mutableStateOf(false) }
    // The URL is held as state, so assigning it from the config listener recomposes the view and
    // passes the new value to rememberWebViewState.
    var url by remember { mutableStateOf(requestUrl(context, workoutSummaryId)) }
    val webViewState = rememberWebViewState(url, WFMFEUtils.generateHeaderValues())
    // OpenDocument returns null when the picker is cancelled, and the let skips that case.
    val fileExplorerLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {
            it?.let {
                scope.launch {
                    // The delay runs in the composition scope, so if the view leaves composition
                    // within the 500 ms, the import notification is cancelled.
                    delay(500)
                    // The chosen document Uri becomes an IMPORT_ACTIVITY universal link, which is
                    // broadcast to its listeners through the context.
                    val universalLink = WFUniversalLink.create(
                        WFUniversalLinkPath.IMPORT_ACTIVITY,
                        it
                    )
                    universalLink.notifyListeners(context)
                }
            }
        }
    // Only the active tab takes back presses. Web history is used only when the navigator can go
    // back and the last loaded URL is known and lacks "?route=". For example, with history present
    // and the last URL ending in "?route=abc", onBackPressed runs instead. A null lastLoadedUrl
    // makes the comparison false, which also falls through to onBackPressed.
    BackHandler(enabled = isActive) {
        if (navigator.canGoBack && webViewState.lastLoadedUrl?.contains("?route=") == false) {
            navigator.navigateBack()
        } else {
            onBackPressed()
        }
    }

    // Remembered, so the same listener instance is started and stopped across recompositions.
    val stdCfgManagerListener = remember {
        object : StdCfgManager.Listener() {
            override fun onCfgChanged(
                appToken: String?,
                profileId: Int,
                cfgType: StdCfgType,
                intentTag: String?,
            ) {
                // Only APP_CLOUD_ID changes matter here, because requestUrl builds the URL from
                // the current CloudId. Every other config type is ignored.
                when (cfgType) {
                    StdCfgType.APP_CLOUD_ID -> {
                        url = requestUrl(context, workoutSummaryId)
                    }
                    else -> {}
                }
            }
        }
    }

    val stdCloudWorkoutSyncManagerListener = remember {
        object : StdCloudWorkoutSyncManager.Listener() {
            override fun onPull(
                stdWorkoutId: StdWorkoutId,
                summaryClId: Int,
                recentlyChangedInCloud: Boolean,
                summaryClIdLearned: Boolean
            ) {
                // Only pulls flagged as recently changed in the cloud ask the page to refresh. If
                // the WebView has not been created yet, the safe call does nothing.
                if (recentlyChangedInCloud) {
                    webViewState.webView?.evaluateJavascript(
                        action = WFWebViewJavascriptAction.TRIGGER_REFRESH,
                    )
                }
            }
        }

    }
    // Listeners are registered on start and unregistered on stop, so neither callback fires while
    // the screen is stopped.
    WFLifecycleHandler(
        onStart = {
            stdCfgManagerListener.start(context)
            stdCloudWorkoutSyncManagerListener.start(context)
        },
        onStop = {
            stdCfgManagerListener.stop()
            stdCloudWorkoutSyncManagerListener.stop()
        },
    )

    // Only the active tab applies its system bar colours, which keeps an inactive tab from
    // overriding the visible one.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = WahooTheme.colors.backgroundPaperElevation4,
            darkIcons = false,
            navigationBarColor = WahooTheme.colors.backgroundPaperElevation4,
            navigationBarDarkIcons = false
        )
    }

    Scaffold(
        modifier = modifier.statusBarsPadding(),
        scaffoldState = scaffoldState,
        snackbarHost = { SnackbarHost(it) },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { paddings ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddings),
            contentAlignment = Alignment.TopStart
        ){
            // The colour int 0 is fully transparent, so the scaffold background shows through the
            // web view.
            WFWebView(
                modifier = Modifier
                    .fillMaxSize()
                    .imePaddingMFE(additionalPadding = 66.dp),
                state = webViewState,
                navigator = navigator,
                onCreated = { webView ->
                    webView.setBackgroundColor(0)
                },
                client = object : WFWebViewClient() {
                    override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        // The base client's handling runs first, before the offline check below.
                        super.onReceivedError(view, request, error)

                        // The offline view appears only for a host lookup error on the main page,
                        // meaning a request whose URL equals the client state's lastLoadedUrl.
                        // Subresource failures and other error codes leave the page as it is.
                        if (error != null
                            && request?.url?.toString() == state.lastLoadedUrl
                            && error.errorCode == WebViewClient.ERROR_HOST_LOOKUP // host lookup failed
                        ) {
                            // Loading a blank page clears the browser's error page from behind the
                            // offline view.
                            view.loadBlankPage()
                            showPageFailedToLoad = true
                        }
                    }
                },
                messageHandler = object : WFWebViewMessageHandler() {
                    // Tasks without a branch, and branches whose payload does not match, are
                    // ignored without a reply to the page.
                    override fun handlePostMessage(task: WFWebViewPostMessageTask, payload: WFWebViewPostMessagePayload?) {
                        when (task) {
                            WFWebViewPostMessageTask.CLOSE -> {
                                when (payload?.viewId) {
                                    // CLOSE finishes the whole activity only when the payload
                                    // names ACTIVITY_DETAILS. A missing payload or any other view
                                    // id does nothing.
                                    WFWebViewPostMessageViewId.ACTIVITY_DETAILS -> activity.finish()
                                    else -> {}
                                }
                            }
                            WFWebViewPostMessageTask.REQUEST_SHARE_SERVICE_STATUS -> {
                                when (payload?.shareSiteData?.type) {
                                    WFWebViewNativeShareSites.HEALTH_CONNECT -> {
                                        // This runs in the composition scope, so the availability
                                        // and authorization results are sent to the page in a
                                        // single status action after both are read.
                                        scope.launch {
                                            val hcManager = WFHealthConnectWorkoutSyncManager.get()
                                            val isAuthorized = hcManager.isAuthorized()
                                            val isAvailable = hcManager.getAvailabilityStatus(launchIfUpdateRequired = false).isAvailable()
                                            webViewState.webView?.evaluateJavascript(
                                                action = WFWebViewJavascriptShareServiceStatusAction(
                                                    type = WFWebViewNativeShareSites.HEALTH_CONNECT,
                                                    isAvailable = isAvailable,
                                                    isAuthorized = isAuthorized
                                                )
                                            )

                                        }
                                    }
                                    else -> {}
                                }
                            }
                            WFWebViewPostMessageTask.SHARE_WORKOUT -> {
                                payload?.shareSiteData?.let { data ->
                                    when (data.type) {
                                        // The current share state is reported right away, before
                                        // the upload starts. The upload then runs on the IO
                                        // dispatcher, and its callbacks resend the status as
                                        // shared on success or as an error on failure.
                                        WFWebViewNativeShareSites.HEALTH_CONNECT -> {
                                            sendWorkoutShareStatus(webViewState.webView, data)
                                            scope.launch(Dispatchers.IO) {
                                                WFHealthConnectWorkoutSyncManager.get().handleShareManualWorkoutUpload(
                                                    shareSiteData = data,
                                                    onSuccess = { sendWorkoutShareStatus(webViewState.webView, data, true) },
                                                    onFailure = { sendWorkoutShareStatus(webViewState.webView, data, error = true) }
                                                )
                                            }
                                        }
                                        else -> {}
                                    }
                                }

                            }
                            WFWebViewPostMessageTask.REQUEST_WORKOUT_SHARE_STATUS -> {
                                payload?.shareSiteData?.let { data ->
                                    when (data.type) {
                                        WFWebViewNativeShareSites.HEALTH_CONNECT -> {
                                            // This only reports the share state and never starts
                                            // an upload.
                                            sendWorkoutShareStatus(webViewState.webView, data)
                                        }
                                        else -> {}
                                    }
                                }

                            }
                            WFWebViewPostMessageTask.UPLOAD_FIT_FILE -> {
                                // The picker is limited to the supported file types. Its result
                                // arrives in the fileExplorerLauncher callback above.
                                fileExplorerLauncher.launch(
                                    WFUniversalLinkHandlerViewModel.sSupportedFileTypes
                                )
                            }
                            WFWebViewPostMessageTask.CREATE_ROUTE_FROM_ACTIVITY -> {
                                val activityId = payload?.activityId
                                // A message without an activity id is dropped. With one, an
                                // IMPORT_ROUTE_FROM_ACTIVITY universal link is broadcast.
                                if (activityId != null) {
                                    val universalLink = WFUniversalLink.create(
                                        WFUniversalLinkPath.IMPORT_ROUTE_FROM_ACTIVITY,
                                        activityId
                                    )
                                    universalLink.notifyListeners(context)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            )
            // Because it is drawn after the web view in the same Box, the offline view covers it
            // completely.
            if (showPageFailedToLoad) {
                WFMFEOfflineStateView(
                    modifier = Modifier.fillMaxSize(),
                    onRetry = {
                        navigator.loadUrl(
                            url = requestUrl(context, workoutSummaryId),
                            additionalHttpHeaders = WFMFEUtils.generateHeaderValues()
                        )  // use additional http headers on reload
                        showPageFailedToLoad = false
                    }
                )
            }
        }
    }
}


/**
 * A history MFE URL override from WFMFEUtils wins. Otherwise the history and analytics URL is
 * built for the current cloud user and the given activity. Query parameters are then appended in
 * either case. For activityId 42, the activity URL gets the Drawer and BottomPadding(25)
 * parameters. For a null activityId, only the default parameters are added.
 */
private fun requestUrl(
    context: Context,
    activityId: Int?,
) =
    WFMFEUtils.getMFEUrlOverride(
        context,
        WFMFEUtils.MFEType.HISTORY
    ) ?: run {
        // With no current CloudId the string stays empty, and query parameters are still appended
        // to it.
        var urlString = ""
        CloudId.getCurrent()?.let { clId ->
            urlString = CloudServerType.getHistoryAndAnalyticsUrl(
                clId.userClIdInt,
                activityId,
                clId.cloudServerType,
                null
                ).urlStr

        }
        urlString
    }.run {
        // Opening a specific activity adds the Drawer and BottomPadding(25) parameters.
        activityId?.let {
            // add query params if landing on activity
            WFMFEUtils.appendQueryParams(
                this,
                true,
                WFMFEUtils.WFMFEQueryParam.Drawer,
                WFMFEUtils.WFMFEQueryParam.BottomPadding(25)
            )
        } ?: WFMFEUtils.appendQueryParams(
            url = this,
        )
    }


/**
 * Reports one workout's Health Connect share state to the page. An error takes priority over
 * alreadyShared, and if neither is set the state is looked up. Nothing is sent when data.id is
 * null.
 */
private fun sendWorkoutShareStatus(webView: WebView?, data: WFShareSiteData, alreadyShared: Boolean = false, error: Boolean = false) {
    data.id?.let { workoutId ->
        if (error) {
            webView?.evaluateJavascript(
                action = WFWebViewJavascriptShareServiceStatusForWorkoutAction(
                    type = WFWebViewNativeShareSites.HEALTH_CONNECT,
                    shared = false,
                    error = true,
                    id = workoutId
                )
            )
        } else if (alreadyShared) {
            webView?.evaluateJavascript(
                action = WFWebViewJavascriptShareServiceStatusForWorkoutAction(
                    type = WFWebViewNativeShareSites.HEALTH_CONNECT,
                    shared = true,
                    error = false,
                    id = workoutId
                )
            )
        } else {
            // Without metadata nothing is sent. The lookup runs in a new IO scope that is not tied
            // to the composition, so it finishes even after the view is gone.
            data.metadata?.let { metaData ->
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    // A missing startTime or durationSeconds, or a null lookup result, is reported
                    // as not shared.
                    val isShared = metaData.startTime?.let { startTime ->
                        metaData.durationSeconds?.let { duration ->
                            WFHealthConnectWorkoutSyncManager.get().hasWorkoutBeenShared(
                                summaryToken = data.metadata.summaryToken,
                                startTime = startTime,
                                durationSec = duration
                            )
                        }
                    } ?: false

                    // Switches back to the main dispatcher before calling into the WebView.
                    withContext(Dispatchers.Main) {
                        webView?.evaluateJavascript(
                            action = WFWebViewJavascriptShareServiceStatusForWorkoutAction(
                                type = WFWebViewNativeShareSites.HEALTH_CONNECT,
                                shared = isShared,
                                error = false,
                                id = workoutId
                            )
                        )
                    }
                }
            }


        }
    }
}
