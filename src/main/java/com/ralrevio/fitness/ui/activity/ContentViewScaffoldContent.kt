/*
 * Builds the screen's top-level Scaffold: system bars are set up for full screen, the scaffold is
 * inset below the status bar and above soft navigation keys, and its top bar and body are filled
 * by wrapper classes that forward back to the activity.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel

internal class ContentViewScaffoldContent(
    private val scaffoldState: ScaffoldState,
    private val activity: WFAddDeviceActivity,
    private val viewModel: WFDeviceSearchViewModel,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        WFFullScreenSystemBarsHandler()
        // The ScaffoldState is passed in from outside, so the same snackbarHostState given to the
        // network reachability callback is the one this WFSnackBarHost renders.
        Scaffold(
            modifier = Modifier
                .statusBarsPadding()
                .applyNavigationBarPaddingIfHasSoftKeys(),
            scaffoldState = scaffoldState,
            topBar = { ContentViewTopBar(activity)() },
            snackbarHost = { WFSnackBarHost(hostState = it) },
            backgroundColor = WahooTheme.colors.backgroundDefault,
            content = { ContentViewMainContent(activity, viewModel)(it) }
        )
    }
}
