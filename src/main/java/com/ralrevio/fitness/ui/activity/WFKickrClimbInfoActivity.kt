/*
 * Shows a Compose screen for one sensor whose ID arrives as an intent extra. The companion builds
 * that intent and starts the activity with a slide animation chosen by the modal flag, and
 * onCreate reads the same extras back. Creation looks the sensor up through StdSensorManager and
 * finishes at once when it is null or has no remote sensor of the KICKR Climb product type.
 * Otherwise the content hosts a Home destination whose view receives the sensor and closes the
 * activity on navigate-up.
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
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.device_details.WFDeviceDetailsNavHost
import com.ralrevio.fitness.ui.device_details.WFKickrClimbInfoView
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.composable
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Activity which shows information about a connected KICKR Climb.
 */
class WFKickrClimbInfoActivity : WFBaseActivity() {
    /**
     * The extra keys are written by createIntent and read by onCreate, getNavigationDirection and
     * ContentView, so a renamed key must change on both sides.
     */
    companion object {
        private const val TAG = "WFKickrClimbInfoActivity"
        private const val INTENT_KEY_SENSOR_ID = "sensorId"
        private const val INTENT_KEY_IS_MODAL = "isModal"

        /**
         * Both extras are always written here, so the readers' defaults apply only to intents
         * built some other way.
         */
        fun createIntent(
            context: Context,
            sensorId: Int,
            isModal: Boolean = false
        ): Intent {
            return Intent(context, WFKickrClimbInfoActivity::class.java).apply {
                putExtra(INTENT_KEY_SENSOR_ID, sensorId)
                putExtra(INTENT_KEY_IS_MODAL, isModal)
            }
        }

        /**
         * Modal launches use the bottom-to-top animation pair, and other launches slide
         * right-to-left in and left-to-right out; the overload below repeats this choice for a raw
         * ID.
         */
        fun launch(
            activity: Activity,
            sensor: StdSensor,
            isModal: Boolean = false
        ) {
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
            isModal: Boolean = false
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

    override fun TAG() = WFKickrClimbInfoActivity.TAG
    /**
     * Returns 0 when the modal extra is true and 1 otherwise, and a missing extra counts as not
     * modal.
     */
    override fun getNavigationDirection(): Int = if (intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)) 0 else 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // get the StdSensor for the provided ID
        val sensor = StdSensorManager.get().getSensor(intent.getIntExtra(INTENT_KEY_SENSOR_ID, -1)) ?: run {
            // Finishing and returning skips setContent, so no screen is built when the lookup
            // returns null, including the lookup of the -1 default used when the extra is absent.
            finish()
            return
        }

        // KICKR Climb must be connected
        if (sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB) == null) {
            // The connection is checked only here at creation and is not checked again anywhere in
            // this activity.
            finish()
            return
        }

        setContent {
            // Provides this activity to the composition so that descendant composables can read it
            // through LocalActivity.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView(sensor)
            }
        }
    }

    @Composable
    fun ContentView(sensor: StdSensor) {
        // The nav host and the Home view share this remembered controller, so both act on the same
        // back stack.
        val navController = rememberNavController()
        WFComposeTheme {
            // This screen stands alone, so the host is active and shows no tab bar.
            WFDeviceDetailsNavHost(
                navController = navController,
                startDestination = WFNavHostDestination.Home,
                isActive = true,
                isTabBarVisible = false,
            ) {
                composable(WFNavHostDestination.Home) {
                    val isModal = this@WFKickrClimbInfoActivity.intent.getBooleanExtra(INTENT_KEY_IS_MODAL, false)
                    // Keyed on the activity, remember keeps one function reference across
                    // recompositions instead of a new bound reference each time.
                    val onClose = remember(this@WFKickrClimbInfoActivity) {
                        this@WFKickrClimbInfoActivity::finish
                    }

                    // Navigate-up closes the whole activity, because Home is the start and the
                    // only destination registered in this builder.
                    WFKickrClimbInfoView(
                        navController = navController,
                        isModal = isModal,
                        isActive = true,
                        isTabBarVisible = false,
                        sensor = sensor,
                        onNavigateUp = onClose,
                    )
                }
            }
        }
    }
}
