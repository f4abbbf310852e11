/*
 * Shows a Compose settings screen as a standalone activity, wrapped in the app theme, with this
 * activity exposed through LocalActivity. On a cloud auth error the theme's callback deauthorizes
 * and opens the authentication activity. The settings view's back action closes this screen. The
 * splash screen is installed before the base class's onCreate runs.
 */
package com.ralrevio.fitness.ui.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WFComposeThemeDefaults
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFSystemBarsHandler
import com.ralrevio.compose.viewModel.WFSensorActionPopupDefaults
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.view.WFSettingsMFEView
import com.ralrevio.wsm.manager.WFAuthenticationManager

class WFHealthConnectPermissionsUsageActivity : WFBaseActivity() {
    companion object {
        private const val TAG = "WFHealthConnectPermissionsUsageActivity"
    }

    /**
     * Returns the companion's TAG constant for the TAG() hook that WFBaseActivity declares.
     */
    override fun TAG() = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash screen must be installed before super.onCreate, so this call stays
        // first.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContent {
            // Makes this activity available through LocalActivity to the composables below,
            // including the theme and the settings view.
            CompositionLocalProvider(
                LocalActivity provides this
            ) {
                // Keying remember on this keeps each callback lambda the same across
                // recompositions. The firmware, KICKR MOVE offset and share-logs popups are all turned off here.
                WFComposeTheme(
                    defaults = WFComposeThemeDefaults(
                        sensorActionPopupDefaults = WFSensorActionPopupDefaults(false, false, false),
                        onCloudAuthError = remember(this) {{
                            // Authorization is cleared first, then the authentication activity is
                            // launched with this activity as its context.
                            WFAuthenticationManager.get().deauthorize()
                            WFAuthenticationActivity.launch(this)
                        }}
                    )
                ) {
                    // This runs inside WFComposeTheme, so WahooTheme.colors resolves to this
                    // theme's background color for the navigation bar.
                    WFSystemBarsHandler(
                        navigationBarColor = WahooTheme.colors.backgroundDefault
                    )
                    // Leaving the view finishes this activity.
                    WFSettingsMFEView(
                        modifier = Modifier.navigationBarsPadding().fillMaxWidth(),
                        isActive = true,
                        onBackPressed = remember(this) {{ finish() }}
                    )
                }
            }
        }
    }
}
