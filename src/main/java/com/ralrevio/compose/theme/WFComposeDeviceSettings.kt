package com.ralrevio.compose.theme

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.extensions.toDp
import com.ralrevio.compose.extensions.toPx

// Stores device specific properties
open class WFComposeDeviceSettings(
    val hasSoftKeys: Boolean = true
) {

    /**
     * Reads the system setting on every access; see the companion helper for what a missing
     * setting gives.
     */
    val isAutoRotationEnabled: Boolean
        @Composable
        get() = isAutoRotationEnabled(LocalContext.current)

    val isLandscape: Boolean
        @Composable
        get() = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    val isSystemAnimationsEnabled: Boolean
        @Composable
        get() = isSystemAnimationsEnabled(LocalContext.current)

    val isTablet: Boolean
        @Composable
        get() = isTablet(LocalConfiguration.current)

    // Gets the height of the device's IME overlay
    val imeHeight: Int
        /**
         * Raw pixels from the IME insets, not dp; 0 while no keyboard is shown.
         */
        @Composable
        get() = WindowInsets.ime.getBottom(LocalDensity.current)

    // Gets the width of the device in dp.
    val screenWidth: Int
        @Composable
        get() = LocalConfiguration.current.screenWidthDp

    // Gets the width of the device as a dimension.
    val screenWidthDp: Dp
        @Composable
        get() = LocalConfiguration.current.screenWidthDp.dp

    // Gets the height of the device in dp.
    // If soft keys are not present, this will include the bottom padding of the system bars.
    val screenHeight: Int
        /**
         * The inset is truncated to whole dp, e.g. 731 + 48.7dp gives 779. With soft keys the
         * inset is 0, so this equals screenHeightDp.
         */
        @Composable
        get() = LocalConfiguration.current.screenHeightDp + navigationBarsHeightDp.value.toInt()

    // Gets the height of the device as a dimension.
    // If soft keys are not present, this will include the bottom padding of the system bars.
    val screenHeightDp: Dp
        @Composable
        get() = LocalConfiguration.current.screenHeightDp.dp + navigationBarsHeightDp

    // Gets the bottom padding of the system bars as a dimension.
    // Returns 0.dp if soft keys are present.
    val navigationBarsHeightDp: Dp
        @Composable
        get() {
            return if (hasSoftKeys) {
                0.dp
            } else {
                // Bottom of the system-bar insets, which covers the navigation bar area when one
                // is shown.
                WindowInsets.systemBars.asPaddingValues().calculateBottomPadding()
            }
        }

    // Gets the bottom padding of the system bars in pixels.
    // Returns 0f if soft keys are present.
    val navigationBarsHeightPx: Float
        @Composable
        get() {
            return if (hasSoftKeys) {
                0f
            } else {
                WindowInsets.systemBars.asPaddingValues().calculateBottomPadding().toPx
            }
        }

    // Gets the height of the device's navigation bars as a dimension.
    val navigationBarsHeightActualDp: Dp
        /**
         * Unlike navigationBarsHeightDp, this ignores hasSoftKeys and always reports the real
         * inset.
         */
        @Composable
        get() = WindowInsets.navigationBars.getBottom(LocalDensity.current).toDp

    // Gets the height of the device's navigation bars in pixels.
    val navigationBarsHeightActualPx: Int
        @Composable
        get() = WindowInsets.navigationBars.getBottom(LocalDensity.current)

    // Checks if the keyboard is open.
    // This does not take into account hard or soft keys.
    @Composable
    open fun isKeyboardOpen(): State<Boolean> {
        // Returns the same State instance across recompositions with its value refreshed each
        // time, so readers see keyboard changes without a new object.
        return rememberUpdatedState(WindowInsets.ime.getBottom(LocalDensity.current) > 0)
    }

    open fun isTablet(configuration: Configuration): Boolean {
        // Thresholds are exclusive: a 600dp-wide portrait screen is not a tablet, 601dp is; in
        // landscape 840dp is not, 841dp is.
        return if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            configuration.screenWidthDp > MIN_TABLET_WIDTH_LANDSCAPE
        } else {
            configuration.screenWidthDp > MIN_TABLET_WIDTH_PORTRAIT
        }
    }

    companion object {
        const val MIN_TABLET_WIDTH_LANDSCAPE = 840
        const val MIN_TABLET_WIDTH_PORTRAIT = 600

        fun isAutoRotationEnabled(context: Context): Boolean {
            // A missing setting counts as 0, so auto rotation then reads as disabled.
            return Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        }

        fun isSystemAnimationsEnabled(context: Context): Boolean {
            return Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) > 0.0f
        }
    }
}
