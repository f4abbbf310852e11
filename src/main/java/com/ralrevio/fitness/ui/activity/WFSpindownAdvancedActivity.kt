/*
 * Shows the advanced spindown screen for one sensor inside a Compose-hosted activity. launch turns
 * a sensor or sensor id into an intent via createIntent, carrying the id and a modal flag, and
 * picks a bottom-to-top animation pair when modal or a sideways pair otherwise. onCreate resolves
 * the id through StdSensorManager, then renders WFSpindownAdvancedView with LocalActivity bound to
 * this activity.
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
import com.ralrevio.fitness.ui.device_details.WFSpindownAdvancedView
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

class WFSpindownAdvancedActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFSpindownAdvancedActivity"
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        private const val INTENT_KEY_IS_MODAL = "isModal"

        fun createIntent(context: Context, sensorId: Int, isModal: Boolean = true): Intent {
            val intent = Intent(context, WFSpindownAdvancedActivity::class.java)
            intent.putExtra(INTENT_KEY_SENSOR_ID, sensorId)
            intent.putExtra(INTENT_KEY_IS_MODAL, isModal)
            return intent
        }

        /**
         * Only the sensorId travels in the intent, so the receiving activity fetches the sensor
         * again from StdSensorManager.
         */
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
        // Reading with a false default means an intent lacking the extra is treated as non-modal,
        // unlike createIntent whose isModal parameter defaults to true.
        return if (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) {
            0
        } else {
            1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An absent id extra yields -1, which is passed to getSensor as is; when no sensor comes
        // back the activity finishes and returns before any content is set.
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
            WFSpindownAdvancedView(
                Modifier,
                true,
                false,
                isModal = intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false),
                sensor = stdSensor,
            ) {
                // Invoked by the view through its trailing lambda to close this activity.
                finish()
            }
        }
    }
}
