/*
 * Shows a Compose details screen for one sensor, looked up by the integer id carried in the
 * launching intent. The companion builds the intent with the id and a modal flag. Modal launches
 * slide in from bottom to top, and all other launches slide from right to left. On create the
 * activity resolves the sensor and finishes at once if none is found. The same modal flag later
 * sets the navigation direction and the nav host's modal mode.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.device_details.WFDeviceDetailsNavHost
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

class WFDeviceDetailsActivity : WFBaseActivity() {

    companion object {
        const val TAG = "WFDeviceDetailsActivity"
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        private const val INTENT_KEY_IS_MODAL = "isModal"

        /**
         * Both extras are always written, so the false default for isModal only applies to intents
         * built elsewhere.
         */
        fun createIntent(context: Context, sensorId: Int, isModal: Boolean = false): Intent {
            return Intent(context, WFDeviceDetailsActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensorId)
                putExtra(INTENT_KEY_IS_MODAL, isModal)
            }
        }

        /**
         * Behaves like the id-based overload below and reads only sensorId from the sensor.
         */
        fun launch(activity: Activity, sensor: StdSensor, isModal: Boolean = false) {
            val intent = createIntent(activity, sensor.sensorId, isModal)
            if (isModal) {
                activity.startActivity(
                    intent,
                    R.anim.slide_bottom_to_top_in,
                    R.anim.slide_bottom_to_top_out
                )
            } else {
                activity.startActivity(
                    intent,
                    R.anim.slide_right_to_left_in,
                    R.anim.slide_left_to_right_out
                )
            }
        }

        fun launch(
            activity: Activity,
            sensorId: Int,
            isModal: Boolean = false,
        ) {
            val intent = createIntent(activity, sensorId, isModal)
            if (isModal) {
                activity.startActivity(
                    intent,
                    R.anim.slide_bottom_to_top_in,
                    R.anim.slide_bottom_to_top_out
                )
            } else {
                activity.startActivity(
                    intent,
                    R.anim.slide_right_to_left_in,
                    R.anim.slide_left_to_right_out
                )
            }
        }
    }

    override fun TAG() = Companion.TAG

    /**
     * Modal launches report 0 and all others report 1, which matches the animation choice made in
     * launch.
     */
    override fun getNavigationDirection(): Int {
        return if (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
            0
        } else {
            1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields -1, which goes to the sensor lookup like any other id.
        val sensorId = intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1)

        val sensor = StdSensorManager.get().getSensor(sensorId)
        // Returning before setContent means no UI is built when the id resolves to no sensor.
        if (sensor == null) {
            finish()
            return
        }

        setContent {
            // Provides this activity through LocalActivity so composables inside the nav host can
            // reach it.
            CompositionLocalProvider(
                LocalActivity provides this
            ) {
                ContentView(sensor = sensor)
            }
        }
    }

    @Composable
    fun ContentView(sensor: StdSensor) {
        val navController = rememberNavController()

        WFComposeTheme {
            // This is read from the same intent as getNavigationDirection, so both always agree on
            // the modal flag.
            val isModal = intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)

            // An up action in the host finishes the whole activity, the tab bar is hidden and the
            // screen is always marked active.
            WFDeviceDetailsNavHost(
                navController = navController,
                sensor = sensor,
                isActive = true,
                isModal = isModal,
                isTabBarVisible = false,
                onNavigateUp = { finish() }
            )
        }
    }
}
