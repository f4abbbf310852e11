/*
 * Reads a sensor id and a modal flag from the launching intent, looks the sensor up in
 * StdSensorManager, and closes at once if no sensor matches. Otherwise it renders the Compose
 * calibration view inside the app theme, with this activity provided through LocalActivity. The
 * companion builds the intent and starts the activity, choosing slide animations from the modal
 * flag. The same flag also sets the navigation direction and is passed to the view.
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
import androidx.compose.ui.Modifier
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.device_details.WFManualZeroCalibrationView
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Shows the manual zero-calibration view for a given sensor.
 */
class WFManualZeroCalibrationActivity : WFBaseActivity() {
    override fun TAG() = TAG
    /**
     * Returns 1 for non-modal launches and 0 for modal ones; a missing extra counts as non-modal
     * here, although createIntent defaults the flag to true.
     */
    override fun getNavigationDirection() = if (!intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) 1 else 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val stdSensorManager = StdSensorManager.get()
        // An intent without the extra gives -1, which is still passed to getSensor.
        val sensorId = intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1)
        val sensor = stdSensorManager.getSensor(sensorId)

        // Finishing and returning before setContent means no UI is built when the lookup fails.
        if (sensor == null) {
            finish()
            return
        }

        setContent {
            CompositionLocalProvider(
                LocalActivity provides this
            ) {
                ContentView(sensor)
            }
        }
    }

    @Composable
    fun ContentView(sensor: StdSensor) {
        WFComposeTheme {
            val isModal = intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)
            // Keyed on this activity, so recomposition reuses the same back lambda instead of
            // creating a new one.
            val onBack: () -> Unit = remember(this) { { finish() } }
            WFManualZeroCalibrationView(Modifier, true, false, isModal, sensor, onBack)
        }
    }

    companion object {

        private const val TAG = "WFManualZeroCalibrationActivity"
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        private const val INTENT_KEY_IS_MODAL = "isModal"

        fun createIntent(
            context: Context,
            sensorId: Int,
            isModal: Boolean = true
        ) = Intent(context, WFManualZeroCalibrationActivity::class.java).apply {
            putExtra(INTENT_KEY_SENSOR_ID, sensorId)
            putExtra(INTENT_KEY_IS_MODAL, isModal)
        }

        fun launch(
            activity: Activity,
            sensor: StdSensor,
            isModal: Boolean = true
        ) {
            // Reduces the sensor to its id so both overloads share one path.
            launch(
                activity = activity,
                sensorId = sensor.sensorId,
                isModal = isModal
            )
        }

        fun launch(
            activity: Activity,
            sensorId: Int,
            isModal: Boolean = true
        ) {
            val intent = createIntent(activity, sensorId, isModal)
            // Modal screens slide up from the bottom; others slide in from the right.
            if (isModal)
                activity.startActivity(
                    intent,
                    R.anim.slide_bottom_to_top_in,
                    R.anim.slide_bottom_to_top_out
                )
            else
                activity.startActivity(
                    intent,
                    R.anim.slide_right_to_left_in,
                    R.anim.slide_left_to_right_out
                )
        }
    }
}
