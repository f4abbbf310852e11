package com.ralrevio.compose.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralrevio.common.log.Log
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFWebViewMessageHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

val WFWebStateSaver: Saver<WFWebViewState, Any> =
    run {
        val pageTitleKey = "pageTitle"
        val lastLoadedUrlKey = "lastLoaded"
        val stateBundle = "bundle"
        mapSaver(
            save = {
                val bundle = Bundle()
                it.webView?.saveState(bundle)
                mapOf(
                    pageTitleKey to it.pageTitle,
                    lastLoadedUrlKey to it.lastLoadedUrl,
                    stateBundle to bundle,
                )
            },
            restore = {
                WFWebViewState(WFWebContent.NavigatorOnly).apply {
                    // Each value may have been saved as null, so nullable casts are used.
                    this.pageTitle = it[pageTitleKey] as String?
                    this.lastLoadedUrl = it[lastLoadedUrlKey] as String?
                    this.viewState = it[stateBundle] as Bundle?
                }
            }
        )
    }

/**
 * A wrapper around the Android View WebView to provide a basic WebView composable.
 *
 * If you require more customisation you are most likely required to implement your own web view
 * composable. You can use this [WFWebView] as a starting point for your implementation.
 *
 * @param state The state object to be used to control or observe the [WFWebView] state.
 * @param navigator An optional navigator object that can be used to control the WebView's
 *   navigation.
 * @param onCreated Called when the WebView is first created, this can be used to set additional
 *   settings on the WebView.
 * @param onDispose Called when the WebView is released. Provides the [WebView].
 * @param client Provides access to WebViewClient via subclassing.
 * @param chromeClient Access to WebChromeClient via subclassing.
 * @param messageHandler A class that implements WFWebViewMessageHandler interface.
 * @param onScrollChanged Callback function that gives you the [View] and scroll positions
 *   (current - x, y, and old - x, y)
 * @param isPullToRefreshEnabled Turns on/off the WebView pull to refresh
 * @param onPullToRefresh Called on pull to refresh; its result sets the refreshing state.
 *   Returns true by default.
 * @param isNestedScrollEnabled Toggles nested scrolling support for WebView, defaults to disabled
 * @param swipeRefreshBackgroundColor Background color for the SwipeRefresh elements
 * @param swipeRefreshColor Color for the SwipeRefresh elements
 * @param modifier A compose modifier
 */
@Composable
fun WFWebView(
    modifier: Modifier = Modifier,
    state: WFWebViewState,
    navigator: WFWebViewNavigator = rememberWebViewNavigator(),
    showLoadingIndicator: Boolean = true,
    onCreated: (WebView) -> Unit = { },
    onDispose: (WebView) -> Unit = { },
    client: WFWebViewClient = remember { WFWebViewClient() },
    chromeClient: WFWebChromeClient = remember { WFWebChromeClient() },
    messageHandler: WFWebViewMessageHandler? = null,
    onScrollChanged: ((View, x: Int, y: Int, oldx: Int, oldy: Int) -> Unit)? = null,
    isPullToRefreshEnabled: Boolean = false,
    onPullToRefresh: suspend WebView?.() -> Boolean = { true },
    isNestedScrollEnabled: Boolean = false,
    swipeRefreshBackgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    swipeRefreshColor: Color = WahooTheme.colors.primaryMain,
    debugTag: String = "",
) {
    // Refresh coroutines run in this composition's scope and are cancelled when WFWebView leaves
    // the composition.
    val scope = rememberCoroutineScope()
    // Both effects wait until a WebView exists; they are keyed on it, so a different WebView
    // instance restarts them.
    state.webView?.let { webView ->
        LaunchedEffect(webView, navigator) {
            navigator.handleNavigationEvents(webView)
        }

        LaunchedEffect(webView, state) {
            // snapshotFlow emits the current content first and then each later change, so every
            // Url emission calls loadUrl while NavigatorOnly loads nothing and leaves the page to
            // the navigator.
            snapshotFlow { state.content }.collect { content ->
                when (content) {
                    is WFWebContent.Url -> {
                        if (debugTag.isNotEmpty()) Log.d("WFWebView", debugTag, "LaunchedEffect -> webView.loadUrl")
                        webView.loadUrl(content.url, content.additionalHttpHeaders)
                    }
                    is WFWebContent.NavigatorOnly -> if (debugTag.isNotEmpty()) Log.d("WFWebView", debugTag, "LaunchedEffect -> NavigatorOnly")
                }
            }
        }
    }

    // The clients are remembered and can outlive a change of state or navigator, so they are
    // pointed at the current ones on every recomposition.
    state.let {
        client.state = it
        client.navigator = navigator
        client.debugTag = debugTag
        chromeClient.state = it
    }

    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // A fixed Compose width or height lets the view fill it; otherwise WRAP_CONTENT lets the
        // WebView size itself.
        val width = if (constraints.hasFixedWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        val height = if (constraints.hasFixedHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT

        AndroidView(
            factory = { context ->
                if (isPullToRefreshEnabled) {
                    SwipeRefreshLayout(context).apply {
                        layoutParams = FrameLayout.LayoutParams(width, height)
                        // Sets the progress indicator background color
                        setProgressBackgroundColorSchemeColor(swipeRefreshBackgroundColor.toArgb())
                        // Sets the progress indicator color
                        setColorSchemeColors(swipeRefreshColor.toArgb())
                        // In refresh mode the outer layout takes the computed size and the WebView
                        // always fills that layout.
                        addView(
                            state.createWebView(
                                context,
                                FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                ),
                                onCreated,
                                client,
                                chromeClient,
                                onScrollChanged,
                                messageHandler = messageHandler,
                                isNestedScrollEnabled = isNestedScrollEnabled,
                                debugTag = debugTag
                            )
                        )
                        setOnRefreshListener {
                            // The result of onPullToRefresh becomes isRefreshing, so the default
                            // true keeps the spinner showing; returning false hides it.
                            // state.webView is read when the refresh happens and may be null.
                            scope.launch { isRefreshing = onPullToRefresh(state.webView) }
                        }
                    }
                } else {
                    state.createWebView(context,
                        FrameLayout.LayoutParams(width, height),
                        onCreated,
                        client,
                        chromeClient,
                        onScrollChanged,
                        messageHandler = messageHandler,
                        isNestedScrollEnabled = isNestedScrollEnabled,
                        debugTag = debugTag)
                }
            },
            onRelease = { swipeRefreshLayout ->
                (swipeRefreshLayout as? SwipeRefreshLayout)?.let {
                    // In refresh mode the WebView is the only child added, at index 0; otherwise
                    // the released view is the WebView itself.
                    onDispose(it.getChildAt(0) as WebView)
                } ?: onDispose(swipeRefreshLayout as WebView)
            },
            update = { swipeRefreshLayout ->
                (swipeRefreshLayout as? SwipeRefreshLayout)?.let {
                    // The factory runs once, so a later change to isPullToRefreshEnabled only
                    // enables or disables the gesture on an existing SwipeRefreshLayout; it never
                    // adds or removes that layout.
                    it.isEnabled = isPullToRefreshEnabled
                }
            },
        )
        if (showLoadingIndicator) {
            WFAnimatedVisibility(
                visible = state.isLoading(),
                enter = fadeIn(),
                exit = fadeOut(),
                content = { WFLoadingIndicator() }
            )
        }
    }
}

/**
 * Use this to create a WebView state that is saveable across process death and configuration
 * changes.
 *
 * @see [rememberWebViewState]
 * @return A new [WFWebViewState] instance that saves the page title, the last loaded URL and the
 *   WebView's state (Bundle).
 */
@Composable
fun rememberSaveableWebViewState(): WFWebViewState =
    rememberSaveable(saver = WFWebStateSaver) {
        WFWebViewState(WFWebContent.NavigatorOnly)
    }

/**
 * Creates a [WFWebViewNavigator] that is remembered across compositions.
 *
 * @param scope The lifespan of the navigator (rarely changed from default).
 * @return A new or existing instance of [WFWebViewNavigator].
 */
@Composable
fun rememberWebViewNavigator(
    scope: CoroutineScope = rememberCoroutineScope(),
): WFWebViewNavigator = remember(scope) { WFWebViewNavigator(scope) }

/**
 * Creates a [WFWebViewState] that is remembered across compositions.
 *
 * Changes to the provided [url] will **not** result in the state being recreated; the state's
 * content is updated with the new URL instead.
 *
 * @param url An URL to load and display by the WebView.
 * @param additionalHttpHeaders Optional, additional HTTP headers that are passed to [WebView.loadUrl].
 * @return A new instance of [WFWebViewState] with the specified URL to load.
 */
@Composable
fun rememberWebViewState(
    url: String,
    additionalHttpHeaders: Map<String, String> = emptyMap(),
): WFWebViewState {
    val state = remember { WFWebViewState(WFWebContent.Url(url, additionalHttpHeaders)) }
    // The state is remembered once and never rebuilt, so a new url or header map reaches the
    // WebView only through this assignment, which the content collector in WFWebView picks up and
    // loads.
    state.content = WFWebContent.Url(url, additionalHttpHeaders)
    return state
}
