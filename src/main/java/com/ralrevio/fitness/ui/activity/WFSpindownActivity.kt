/*
 * Shows a spindown screen for one sensor inside a Compose-hosted activity. Callers use launch,
 * which builds the intent through createIntent with the sensor id and modal flag, then starts it
 * with a vertical slide when modal or a horizontal slide otherwise. onCreate looks the id up in
 * StdSensorManager and hands the sensor to WFSpindownView, with LocalActivity bound to this
 * activity.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.device_details.WFSpindownView
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

class WFSpindownActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFSpindownActivity"
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        private const val INTENT_KEY_IS_MODAL = "isModal"

        /**
         * Both extras are always written here, so intents built this way never hit the fallback
         * values used when reading them.
         */
        fun createIntent(context: Context, sensorId: Int, isModal: Boolean = true): Intent {
            val intent = Intent(context, WFSpindownActivity::class.java)
            intent.putExtra(INTENT_KEY_SENSOR_ID, sensorId)
            intent.putExtra(INTENT_KEY_IS_MODAL, isModal)
            return intent
        }

        fun launch(activity: Activity, sensor: StdSensor, isModal: Boolean = true) {
            launch(activity, sensor.sensorId, isModal)
        }

        fun launch(activity: Activity, sensorId: Int, isModal: Boolean = true) {
            val intent = createIntent(activity, sensorId, isModal)
            if (isModal) {
                activity.startActivity(intent, R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            } else {
                activity.startActivity(intent, R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
            }
        }
    }

    override fun TAG(): String {
        return TAG
    }

    // 0 when shown modally, 1 otherwise
    override fun getNavigationDirection(): Int {
        // A missing extra reads as false, so an intent not made by createIntent counts as
        // non-modal even though createIntent defaults isModal to true.
        return if (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
            0
        } else {
            1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing id extra becomes -1 and goes to getSensor unchanged; finishing on a null
        // result keeps setContent from running without a sensor.
        val stdSensor = StdSensorManager.get().getSensor(intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1))

        if (stdSensor == null) {
            finish()
            return
        }

        setContent {
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView(stdSensor = stdSensor)
            }
        }
    }

    @Composable
    fun ContentView(stdSensor: StdSensor) {
        WFComposeTheme {
            WFSpindownView(
                Modifier,
                true,
                false,
                isModal = intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false),
                sensor = stdSensor,
            ) {
                // Callback given to the view as its trailing lambda, closing this activity.
                finish()
            }
        }
    }
}
