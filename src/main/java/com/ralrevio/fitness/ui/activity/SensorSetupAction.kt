/*
 * Callback for the single-sensor-paired dialog. It dismisses the dialog, then starts setup for the
 * paired sensor, choosing the launcher by the sensor's product type.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.activity.ComponentActivity
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import com.ralrevio.support.stdsensors.StdSensor

internal class SensorSetupAction(
    private val viewModel: WFMainActivityViewModel,
    private val sensor: StdSensor,
    private val context: Context,
    private val activity: ComponentActivity
) : () -> Unit {
    override fun invoke() {
        // Dismissal comes first, so the dialog closes whichever setup path runs.
        viewModel.dismissSensorForSingleSensorPairedDialog()

        // Sensors whose product type reports isElemnt go through WFIntentLauncher, and all others
        // open the setup guide activity.
        if (sensor.productType.isElemnt) {
            WFIntentLauncher.launchBACA(context)
        } else {
            WFSetUpGuideActivity.launch(
                activity = activity,
                wahooProductType = CruxWahooProductTypeUtils.fromProductType(sensor.productType) ?: 1
            )
        }
    }
}
