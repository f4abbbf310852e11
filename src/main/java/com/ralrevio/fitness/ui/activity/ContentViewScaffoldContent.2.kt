package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll

import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler

import kotlinx.coroutines.CoroutineScope

/**
 * The core content of [WFDeveloperActivity]. Builds the [Scaffold].
 */
internal class ContentViewScaffoldContent constructor(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val scaffoldState: ScaffoldState,
    private val isLargeTopAppBarsEnabled: MutableState<Boolean>,
    private val activity: WFDeveloperActivity,
    private val scrollState: ScrollState,
    private val scope: CoroutineScope,
) {
    /**
     * Shows the system bar setup, then the Scaffold. Reading isLargeTopAppBarsEnabled here means
     * toggling it recomposes this and swaps the modifier.
     */
    @Composable
    operator fun invoke() {
        // The status bar is transparent, and the navigation bar takes the same colour as the
        // Scaffold background below.
        WFFullScreenSystemBarsHandler(
            statusBarColor = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault
        )
        // Snackbars from NetworkReachabilityChangeListener appear in this SnackbarHost because
        // both share scaffoldState.
        Scaffold(
            modifier = Modifier
                .applyNavigationBarPaddingIfHasSoftKeys()
                .fillMaxSize()
                .then(
                    if (isLargeTopAppBarsEnabled.value) {
                        // Used for large top app bar functionality.
                        Modifier.nestedScroll(scrollBehavior.nestedScrollConnection)
                    } else {
                        // A plain Modifier adds nothing, so the chain stays unchanged when large
                        // top app bars are off.
                        Modifier
                    }
                ),
            scaffoldState = scaffoldState,
            topBar = ContentViewTopBarContent(
                activity = activity,
                scrollBehavior = scrollBehavior,
                scrollState = scrollState,
                isLargeTopAppBarsEnabled = isLargeTopAppBarsEnabled,
            ),
            content = ContentViewBodyContent(
                scrollState = scrollState,
                activity = activity,
                scope = scope,
                scaffoldState = scaffoldState
            ),
            snackbarHost = { SnackbarHost(hostState = it) },
            backgroundColor = WahooTheme.colors.backgroundDefault,
        )
    }
}
