/*
 * Opens and hosts a calibration screen for one sensor, which is looked up by its integer id.
 * Callers use launch or createIntent, which put the sensor id and a modal flag into the intent.
 * onCreate reads the id back, resolves it through StdSensorManager and finishes at once if no
 * sensor matches. The modal flag drives three things together: the entry animation chosen in
 * launch, the exit direction reported to the base class, and the isModal value passed to the
 * composable view.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.device_details.WFTickrCalibrationView
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Hosts the [WFTickrCalibrationView].
 */
class WFTickrCalibrationActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFTickrCalibrationActivity"
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        private const val INTENT_KEY_IS_MODAL = "isModal"

        /**
         * isModal defaults to true here, but the readers in this activity default to false, so an
         * intent that lacks this extra is treated as non-modal.
         */
        fun createIntent(context: Context, sensorId: Int, isModal: Boolean = true) : Intent {
            return Intent(context, WFTickrCalibrationActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensorId)
                putExtra(INTENT_KEY_IS_MODAL, isModal)
            }
        }

        fun launch(activity: Activity, sensor: StdSensor, isModal: Boolean = true) {
            launch(activity, sensor.sensorId, isModal)
        }

        fun launch(activity: Activity, sensorId: Int, isModal: Boolean = true) {
            val intent = createIntent(activity, sensorId, isModal)
            // Modal launches slide in from the bottom, which matches the top-to-bottom exit from
            // getNavigationDirection; other launches slide in from the right and exit left to
            // right.
            if (isModal)
                activity.startActivity(intent, R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            else
                activity.startActivity(intent, R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }

    override fun TAG() = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The result is -1 when the extra is absent, and the sensor lookup then decides whether
        // the screen can be shown.
        val sensorId = intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1)
        val sensor = StdSensorManager.get().getSensor(sensorId)
        // Finishing and returning before setContent means no UI is built for an id that resolves
        // to no sensor.
        if (sensor == null) {
            finish()
            return
        }

        setContent {
            // This exposes the hosting activity to composables further down the tree through
            // LocalActivity.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView(sensor)
            }
        }
    }

    override fun getNavigationDirection(): Int {
        return if (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
            // nav from bottom to top, so finish from top to bottom
            NAV_DIRECTION_TOP_BOTTOM
        } else {
            // nav from right to left, so finish from left to right
            NAV_DIRECTION_LEFT_RIGHT
        }
    }

    @Composable
    fun ContentView(sensor: StdSensor) {
        WFComposeTheme {
            val isModal = intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)
            WFTickrCalibrationView(
                isActive = true,
                isTabBarVisible = false,
                isModal = isModal,
                sensor = sensor,
                onBackPressed = remember(this) { { finish() } }
            )
        }
    }
}
