/*
 * Shows the athlete onboarding flow inside a settings MFE view and tells the caller when it is
 * done. It first sets the status and navigation bar colors to the theme background. The route is
 * built as "/athlete-onboarding" with isFirstAthlete set to "false".
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageRouteType

@Composable
fun WFAccountOnboardingView(
    modifier: Modifier = Modifier,
    onOnboardingComplete: () -> Unit
) {
    // Remembered across recompositions and passed into the MFE view, so that view keeps the same
    // scaffold state.
    val scaffoldState = rememberScaffoldState()

    WFSystemBarsHandler(
        color = WahooTheme.colors.backgroundDefault,
        navigationBarColor = WahooTheme.colors.backgroundDefault,
    )

    // The insets are applied before fillMaxSize, so the view fills only the space between the
    // status bar and the navigation bar.
    WFSettingsMFEView(
        modifier = modifier
            .statusBarsPadding()
            .navigationBarsPadding()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        isActive = true,
        route = WFMFEUtils.appendQueryParams(
            "/athlete-onboarding",
            true,
            WFMFEUtils.WFMFEQueryParam("isFirstAthlete", "false")
        ),
        onUnhandledSettingsRouteEvent = {
            val type = WFWebViewPostMessageRouteType.fromString(it.routeType)
            if (type == WFWebViewPostMessageRouteType.ONBOARDING_COMPLETED) {
                // This runs only for route events that the MFE view passes up as unhandled and
                // whose type parses to ONBOARDING_COMPLETED; any other route type is ignored.
                onOnboardingComplete()
            }
        },
    ) {}
}
